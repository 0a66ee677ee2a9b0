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
	 * Sets the stamp of the schedule in that slot of the day. Nothing happens for a missing day or
	 * an empty slot.
	 */
	public static void applyStampAt(Context context, Schedules day, int position, Stamp stamp) {
		if (day == null) {
			return;
		}
		EventRecord record = day.getSchedule(position);
		if (record == null) {
			return;
		}
		record.setStamp(stamp);
		day.replaceSchedule(context, record);
	}

	/**
	 * Sets the stamp of one stored schedule (found by its slot on its day) and saves it.
	 */
	public static void applyStamp(Context context, EventRecord record, Stamp stamp) {
		record.setStamp(stamp);
		Schedules day = Schedules.getDay(context, record.getStartCalendar().getTime());
		if (day != null) {
			day.replaceSchedule(context, record);
		}
	}
}
