package com.privinex.calendar.util;

import android.content.Context;

/**
 * Display flag of each event stamp, keyed by the event name (field 1 of R.array.events):
 * 1 shown, 2 hidden, 0 not set yet.
 */
public class StampEventSettings extends StampHolidaySettings {
	private static final String PREF_NAME = "com_privinex_calendar_stamp_event_pref";

	public StampEventSettings(Context context) {
		super(context, PREF_NAME);
	}
}
