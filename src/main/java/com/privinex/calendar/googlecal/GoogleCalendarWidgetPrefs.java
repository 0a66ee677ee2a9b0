/*
 * Stores two timestamps in the calendar_widget_pref preferences file and reads them back.
 */
package com.privinex.calendar.googlecal;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleCalendarWidgetPrefs{
	/**
	 * Static, so each constructor call replaces it for all instances; the accessors need at least
	 * one constructor call first.
	 */
	private static SharedPreferences prefs = null;
	final static String FLOG_GOOGLE_CALENDAR_USER_SENDDATE = "flog_google_calendar_user_senddate";
	final static String FLOG_GOOGLE_CALENDAR_USER_WITH_NEWUSER_SENDDATE = "flog_google_calendar_user_with_newuser_senddate";
	
	public GoogleCalendarWidgetPrefs(Context context) {
		prefs = context.getSharedPreferences("calendar_widget_pref", Context.MODE_PRIVATE);
	}
	
	public boolean setSendDate(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(FLOG_GOOGLE_CALENDAR_USER_SENDDATE, time);		
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	
	public long getSendDate() {
		// Returns 0 when no date has been stored.
		return prefs.getLong(FLOG_GOOGLE_CALENDAR_USER_SENDDATE, 0);
	}

	public boolean setNewUserSendDate(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(FLOG_GOOGLE_CALENDAR_USER_WITH_NEWUSER_SENDDATE, time);		
		return editor.commit();
	}
	
	public long getNewUserSendDate() {
		return prefs.getLong(FLOG_GOOGLE_CALENDAR_USER_WITH_NEWUSER_SENDDATE, 0);
	}
}
