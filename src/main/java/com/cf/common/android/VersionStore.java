/*
 * Keeps the last saved version, an update time in seconds and a notify flag in the private
 * common_vresionup_pref preferences file; saveVersion clears the flag and setNotifyPending sets
 * it.
 */
package com.cf.common.android;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionStore {
    /**
     * Static and shared by all instances; each constructor rebinds it.
     */
    private static SharedPreferences prefs = null;

    public VersionStore(Context aContext) {
        prefs = aContext.getSharedPreferences("common_vresionup_pref", Context.MODE_PRIVATE);
    }

    public String getSavedVersion() {
        return prefs.getString("version", "");
    }

    public boolean isNotifyPending() {
        return prefs.getBoolean("notify", false);
    }

    public boolean saveVersion(String version) {
        long currentTime = System.currentTimeMillis() / 1000;
        boolean success;

        success = prefs.edit().putString("version", version).commit();
        // Chained with &&, so a failed commit skips the remaining writes and returns false.
        success = success && prefs.edit().putLong("update", currentTime).commit();
        success = success && prefs.edit().putBoolean("notify", false).commit();

        return success;
    }

    public boolean setNotifyPending() {
        long currentTime = System.currentTimeMillis() / 1000;
        boolean success;

        success = prefs.edit().putLong("update", currentTime).commit();
        success = success && prefs.edit().putBoolean("notify", true).commit();

        return success;
    }

}
