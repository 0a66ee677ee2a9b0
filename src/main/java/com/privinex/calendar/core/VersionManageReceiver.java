/*
 * Reacts to package-replacement broadcasts for this app by calling saveIfGreater with the value 1
 * for four settings keys. This happens only when the stored initial version code is 32 or lower
 * and the settings are still in their default state. onReceive filters the intent,
 * checkVersionUpgrade compares the version, and resetSettingsDefaults does the guarded writes.
 */
package com.privinex.calendar.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.settings.SettingsPreferences;

/**
 * バージョンアップされたときに呼び出されるレシーバ。
 * 設定のバージョンアップも行う。
 */
public class VersionManageReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
	    // Broadcasts with any other action, or for any other package, are ignored.
	    if (isOwnPackageReplaced(context, intent)) {
	    	checkVersionUpgrade(context);
	    }
	}

	/**
	 * True for PACKAGE_REPLACED naming this app's package, or carrying no package at all.
	 */
	public static boolean isOwnPackageReplaced(Context context, Intent intent) {
	    return Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) && (intent.getData() == null
	    		|| context.getPackageName().equals(intent.getData().getSchemeSpecificPart()));
	}
	
	private void checkVersionUpgrade(Context context) {
		// Example: a stored code of 32 triggers the reset; 33 does not.
		if (getStoredVersion(context) <= 32) {
			resetSettingsDefaults(context.getApplicationContext());
		}
	} 
	
    public static int getStoredVersion(Context ctx) {
        // Settings2 is loaded with the application context rather than the context passed in.
        return Settings2.load(ctx.getApplicationContext()).getInitialVersionCode();
    }
    public static void resetSettingsDefaults(Context ctx) {
    	
    	if (SettingsPreferences.isDefaultState(ctx.getApplicationContext())) {
            SettingsPreferences.saveIfGreater(ctx.getApplicationContext(), "widget", 1);
            SettingsPreferences.saveIfGreater(ctx.getApplicationContext(), "weather_settings", 1);
            SettingsPreferences.saveIfGreater(ctx.getApplicationContext(), "alarm_settings", 1);
            SettingsPreferences.saveIfGreater(ctx.getApplicationContext(), "push_settings", 1);
    	}
    }

}
