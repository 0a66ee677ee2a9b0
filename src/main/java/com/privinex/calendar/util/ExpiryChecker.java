package com.privinex.calendar.util;

import android.content.Context;

import com.privinex.calendar.Settings2;

import java.util.Calendar;

/**
 * Whether the first-run day of this install is over: true once the day on which the app was first
 * initialised (Settings2's initialised date) lies before today. A fresh install, with no date yet,
 * is not expired.
 */
public class ExpiryChecker {

	public static boolean isExpired(Context context) {
		Settings2 settings = Settings2.load(context);
		if (settings == null) {
			return false;
		}
		long initializedSeconds = settings.getInitializedDate(context);
		if (initializedSeconds == 0) {
			return false;
		}
		Calendar today = Calendar.getInstance();
		DateUtil.clearTime(today);
		return initializedSeconds * 1000 < today.getTimeInMillis();
	}
}
