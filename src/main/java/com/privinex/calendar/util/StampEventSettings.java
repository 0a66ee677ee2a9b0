package com.privinex.calendar.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Display flag of each event stamp, keyed by the event name (field 1 of R.array.events):
 * 1 shown, 2 hidden, 0 not set yet.
 */
public class StampEventSettings {
	private static final String PREF_NAME = "com_privinex_calendar_stamp_event_pref";

	private final SharedPreferences prefs;

	public StampEventSettings(Context context) {
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public int getInt(String name, int defValue) {
		return prefs.getInt(name, defValue);
	}

	public void saveInt(String name, int value) {
		prefs.edit().putInt(name, value).commit();
	}
}
