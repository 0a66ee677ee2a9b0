/*
 * Persists the notification history in the private SharedPreferences file "PERON_HISTORY", mapping
 * each NotifierHistory property to a key of the same name. loadHistory builds an object from the
 * stored values and saveHistory writes one back. Dates are stored as the text from
 * NotifierHistory's format methods and read back through ApnUtils.parseDate. clearHistory resets
 * groups of keys chosen by a clear type, and saveInt/loadInt keep caller-keyed integer counters in
 * the same file, so every method here shares one store.
 */
package jp.co.weltalin.android.common.apn;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import jp.co.weltalin.android.common.apn.prefs.EditorCommitter;

public class HistoryStore {
	/**
	 * Missing keys fall back to defaults: Enabled becomes true and both intervals become 0, which
	 * the NotifierHistory getters later raise to 60 and 5 minutes.
	 */
	public static NotifierHistory loadHistory(Context context) {
		context = context.getApplicationContext();
		
		SharedPreferences prefs = context.getSharedPreferences("PERON_HISTORY", Context.MODE_PRIVATE);

		NotifierHistory dest = new NotifierHistory();
		dest.setPublishDate(prefs.getString("PublishDate", null));
		dest.setAlwaysPublishDate(prefs.getString("AlwaysPublishDate", null));
		dest.setEnabled(prefs.getBoolean("Enabled", true));
		dest.setIntervalRefreshMin(prefs.getInt("IntervalRefreshMin", 0));
		dest.setIntervalPeronMin(prefs.getInt("IntervalPeronMin", 0));
		dest.setLastRefreshDate(ApnUtils.parseDate(prefs.getString("LastRefreshDate", null)));
		dest.setNormalLastPeronDate(ApnUtils.parseDate(prefs.getString("NormalLastPeronDate", null)));
		dest.setNormalLastPeronPackage(prefs.getString("NormalLastPeronPackage", null));
		dest.setAlwaysLastPeronDate(ApnUtils.parseDate(prefs.getString("AlwaysLastPeronDate", null)));
		dest.setAlwaysLastPeronPackage((prefs.getString("AlwaysLastPeronPackage", null)));
		dest.setInitialLaunchDate(ApnUtils.parseDate(prefs.getString("InitialLaunchDate", null)));
		
		return dest;
	}
	
	public static void saveHistory(Context context, NotifierHistory history) {
		context = context.getApplicationContext();
		// A null history writes nothing and commits nothing.
		if (history != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences("PERON_HISTORY", Context.MODE_PRIVATE).edit();
			editor.putString("PublishDate", history.getPublishDate());
			editor.putString("AlwaysPublishDate", history.getAlwaysPublishDate());
			editor.putBoolean("Enabled", history.isEnabled());
			// The interval getters clamp before the value is written, so a loaded 0 is saved back
			// as 60 for the refresh interval and 5 for the peron interval.
			editor.putInt("IntervalRefreshMin", history.getIntervalRefreshMin());
			editor.putInt("IntervalPeronMin", history.getIntervalPeronMin());
			// A null date formats to null, and putString with a null value removes the key, so an
			// unset date stays absent rather than being stored as text.
			editor.putString("LastRefreshDate", history.formatLastRefreshDate());
			editor.putString("NormalLastPeronDate", history.formatNormalLastPeronDate());
			editor.putString("NormalLastPeronPackage", history.getNormalLastPeronPackage());
			editor.putString("AlwaysLastPeronDate", history.formatAlwaysLastPeronDate());
			editor.putString("AlwaysLastPeronPackage", history.getAlwaysLastPeronPackage());
			editor.putString("InitialLaunchDate", history.formatInitialLaunchDate());
			
			EditorCommitter.commit(editor);
		}
	}
	
	/**
	 * 前回実行時に使用したモデルのバージョンや前回ペロンアプリ配信日時をクリアする
	 */
	public static void clearHistory(Context context, String clearType) {
	    context = context.getApplicationContext();
	    SharedPreferences.Editor editor = context.getSharedPreferences("PERON_HISTORY", Context.MODE_PRIVATE).edit();
	    // defaultHistory holds the values of a fresh object: null strings and dates, enabled
	    // false, and intervals that its getters report as 60 and 5.
	    NotifierHistory defaultHistory = new NotifierHistory();

	    // "NORMAL" resets the normal-app record, "ALWAYS" resets the Always-app record, and "ALL"
	    // resets both plus the settings below; any other value, including null, changes no key but
	    // still commits.
	    if ("NORMAL".equals(clearType) || "ALL".equals(clearType)) {
		    editor.putString("PublishDate", defaultHistory.getPublishDate());
		    editor.putString("NormalLastPeronDate", defaultHistory.formatNormalLastPeronDate());
		    editor.putString("NormalLastPeronPackage", defaultHistory.getNormalLastPeronPackage());
	    }
	    if ("ALWAYS".equals(clearType) || "ALL".equals(clearType)) {
	        editor.putString("AlwaysLastPeronDate", defaultHistory.formatAlwaysLastPeronDate());
	        editor.putString("AlwaysLastPeronPackage", defaultHistory.getAlwaysLastPeronPackage());
	        editor.putString("AlwaysPublishDate", defaultHistory.getAlwaysPublishDate());
	    }
	    if ("ALL".equals(clearType)) {
	        // Unlike loadHistory's default of true, a reset stores Enabled as false.
	        editor.putBoolean("Enabled", defaultHistory.isEnabled());
	        editor.putInt("IntervalRefreshMin", defaultHistory.getIntervalRefreshMin());
	        editor.putInt("IntervalPeronMin", defaultHistory.getIntervalPeronMin());
	        editor.putString("LastRefreshDate", defaultHistory.formatLastRefreshDate());
	        editor.putString("InitialLaunchDate", defaultHistory.formatInitialLaunchDate());
	    }
	    Log.d("YAINHistoryMapper", "#clear()");
	    // APP_BOOST指定時は履歴をすべて消去する
	    if ("APP_BOOST".equals(clearType)) {
	    	// This empties the whole file, including the per-app counters written by saveInt,
	    	// which the other clear types never touch.
	    	editor.clear().commit();
	    }
	    
	    EditorCommitter.commit(editor);
	}

    /**
     * The key is chosen by the caller and shares the file with the history keys; YAINService uses
     * the app name followed by the package name as a per-app display counter.
     */
    public static void saveInt(Context context, String key, int values) {
        context = context.getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("PERON_HISTORY", Context.MODE_PRIVATE).edit();
        editor.putInt(key, values);
        EditorCommitter.commit(editor);
    }
    
    public static int loadInt(Context context, String key) {
        context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("PERON_HISTORY", Context.MODE_PRIVATE);
        // A key that was never saved reads as 0.
        return prefs.getInt(key, 0);
    }

}
