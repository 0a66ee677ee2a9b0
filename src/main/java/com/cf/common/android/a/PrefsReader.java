/*
 * Reads string values by name from a private SharedPreferences file, returning the empty string
 * for a missing key.
 */
package com.cf.common.android.a;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsReader {

    private SharedPreferences prefs;

    public PrefsReader(String prefsName, Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getPreference(String name) {
        return prefs.getString(name, "");
    }

}
