/*
 * Callback notified when a schedule record is stored or removed.
 */
package com.privinex.calendar.event;

public interface ScheduleListener {
	void onScheduleAdded(EventRecord schedule);

	void onScheduleDeleted(EventRecord schedule);
}
