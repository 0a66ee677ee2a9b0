/*
 * Reads and writes the client rotation state, namely the order string, the next index and the
 * order timestamp, in one private SharedPreferences file.
 */
package com.cf.common.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

	/**
	 * Static, so each construction rebinds the shared field and all instances read the same file.
	 */
	private static SharedPreferences prefs = null;
	
	public PreferenceStore(Context context) {
		prefs = context.getSharedPreferences("common_cpiad_pref", Context.MODE_PRIVATE);
	}
	
	public String getOrder() {
		// When nothing is stored, the defaults are "" for order and 0 for the index and the
		// timestamp.
		return prefs.getString("order", "");
	}
	
	public int getNextIndex() {
		return prefs.getInt("nextindex", 0);
	}
	
	public boolean setOrder(String value) {
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes synchronously and returns whether the write succeeded.
		return editor.putString("order", value).commit();
	}
	
	public boolean setNextIndex(int value) {
		SharedPreferences.Editor editor = prefs.edit();
		return editor.putInt("nextindex", value).commit();
	}
	
	public boolean setUnixTime(long value) {
		SharedPreferences.Editor editor = prefs.edit();
		return editor.putLong("unixtime", value).commit();		
	}
	
	public long getUnixTime() {
		return prefs.getLong("unixtime", 0);
	}	
}
