package com.privinex.calendar.util;

import android.content.Context;

import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;

/**
 * Puts a stamp on a stored schedule and saves it.
 */
public class StampUtil {

	/**
	 * Gives the schedule in slot category of day the stamp. A null day or an empty slot changes
	 * nothing.
	 */
	public static void applyStampAt(Context context, Schedules day, int category, Stamp stamp) {
		if (day == null) {
			return;
		}
		EventRecord record = day.getSchedule(category);
		if (record == null) {
			return;
		}
		applyStamp(context, record, stamp);
	}

	/**
	 * Gives the record the stamp and saves it into its own day and slot.
	 */
	public static void applyStamp(Context context, EventRecord record, Stamp stamp) {
		record.setStamp(stamp);
		Schedules.getOrCreateDay(context, record.getStartCalendar().getTime()).replaceSchedule(context, record);
	}
}
