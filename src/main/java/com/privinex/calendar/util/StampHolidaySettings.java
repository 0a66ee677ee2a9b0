package com.privinex.calendar.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Display flag of each holiday stamp, keyed by the holiday name (field 1 of R.array.holidays):
 * 1 shown, 2 hidden, 0 not set yet.
 */
public class StampHolidaySettings {
	private static final String PREF_NAME = "com_privinex_calendar_stamp_holiday_pref";

	private final SharedPreferences prefs;

	public StampHolidaySettings(Context context) {
		this(context, PREF_NAME);
	}

	/** The same flags kept in another preferences file (StampEventSettings). */
	protected StampHolidaySettings(Context context, String prefName) {
		prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public int getInt(String name, int defValue) {
		return prefs.getInt(name, defValue);
	}

	public void saveInt(String name, int value) {
		prefs.edit().putInt(name, value).commit();
	}
}
