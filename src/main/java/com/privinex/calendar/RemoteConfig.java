/*
 * Reads string values from a ConfigStore that is created and loaded on first use and then shared
 * statically by all calls. Absent or empty values come back as null, and getRemoteUrl turns that
 * null into an empty string.
 */
package com.privinex.calendar;

import android.content.Context;

import com.privinex.calendar.util.ConfigStore;

public class RemoteConfig {
    private static ConfigStore config = null;

    public static String getRemoteUrl(Context context) {
        String url = getConfigValue("rd_url_petacal_and-ymicg", context);
        return (url == null) ? "" : url;
    }

    public static String getConfigValue(String key, Context context) {
        if (config == null) {
            config = new ConfigStore(context);
            config.load();
        }
        String value = config.get(key);
        if (value == null || value.length() == 0) {
            return null;
        }
        return value;
    }

}
