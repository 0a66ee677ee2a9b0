/*
 * Callback that receives a day's schedule collection after that day changes.
 */
package com.privinex.calendar.event;

public interface DayChangeListener {
	void onDayChanged(Schedules day);
}
