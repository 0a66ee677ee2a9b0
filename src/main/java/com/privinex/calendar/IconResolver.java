/*
 * Maps a calendar source id to its icon drawable: id 1 has one, and every other id gets 0.
 */
package com.privinex.calendar;

public class IconResolver {

	public static int getIconResource(int calendarId) {
		int iconResId;
		switch (calendarId) {
		case 1:
			// Google
			iconResId = R.drawable.schedule_source_symbol_google;
			break;
		default:
			// Unknown
			iconResId = 0;
			break;
		}
		return iconResId;
	}
}
