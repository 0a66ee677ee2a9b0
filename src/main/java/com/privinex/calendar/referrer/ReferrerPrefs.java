/*
 * Static accessors over one private preferences file, fetched fresh on each call through
 * prefs(context). The time defaults to 0 and the message to an empty string. Only the time has a
 * setter here.
 */
package com.privinex.calendar.referrer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Install referrer state: the referrer message and when it was reported (seconds, 0 = not yet).
 */
public class ReferrerPrefs {

	private static final String PREF_NAME = "com_privinex_calendar_referrer";
	private static final String KEY_REFERRER_TIME = "referrer_time";
	private static final String KEY_REFERRER_MESSAGE = "referrer_message";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static long getReferrerTime(Context context) {
		return prefs(context).getLong(KEY_REFERRER_TIME, 0L);
	}

	public static void setReferrerTime(Context context, long time) {
		// commit writes synchronously and returns whether it succeeded; that result is ignored.
		prefs(context).edit().putLong(KEY_REFERRER_TIME, time).commit();
	}

	public static String getReferrerMessage(Context context) {
		return prefs(context).getString(KEY_REFERRER_MESSAGE, "");
	}
}
