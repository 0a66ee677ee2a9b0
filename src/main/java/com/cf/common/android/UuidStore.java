/*
 * Persists the encoded UUID with its creation and last-update times, in seconds, in the private
 * common_uuid_pref preferences file.
 */
package com.cf.common.android;

import android.content.Context;
import android.content.SharedPreferences;

public class UuidStore {
    /**
     * Static, so every instance shares it, and each constructor rebinds it to the same file.
     */
    private static SharedPreferences prefs = null;

    public UuidStore(Context aContext) {
        prefs = aContext.getSharedPreferences("common_uuid_pref", Context.MODE_PRIVATE);
    }

    public void clear2() {
        prefs.edit().clear().commit();
    }

    public boolean saveUuid(String aEncodedUuid) {
        long currentTime = System.currentTimeMillis() / 1000;
        boolean success;

        success = prefs.edit().putString("uuid", aEncodedUuid).commit();
        // The && short-circuits, so after a failed commit the later keys are not written and false
        // is returned.
        success = success && prefs.edit().putLong("create_time", currentTime).commit();
        success = success && prefs.edit().putLong("last_update_time", currentTime).commit();

        return success;
    }

    public String getSavedUuid() {
        return prefs.getString("uuid", "");
    }

    public long getLastUpdateTime() {
        long t = prefs.getLong("last_update_time", 0);
        // A stored 0 counts as missing, so the current time is saved and returned instead.
        if (t == 0) {
            t = System.currentTimeMillis() / 1000;
            prefs.edit().putLong("last_update_time", t).commit();
        }
        return t;
    }

    public void touchLastUpdateTime() {
        long currentTime = System.currentTimeMillis() / 1000;
        prefs.edit().putLong("last_update_time", currentTime).commit();
    }
}
