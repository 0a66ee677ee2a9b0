/*
 * Walks one day's schedules in ascending position order by indexing the day's sparse array. It
 * stops at the entry count captured when the iterator was created, and it does not support
 * removal.
 */
package com.privinex.calendar.event;

import java.util.Iterator;

class DaySchedulesIterator implements Iterator {
	final int size;
	final Schedules schedules;
	private int pos;

	DaySchedulesIterator(Schedules schedules, int size) {
		this.schedules = schedules;
		this.size = size;

		pos = 0;
	}

	@Override
	public Object next() {
		return nextSchedule();
	}

	@Override
	public boolean hasNext() {
		return pos < size;
	}

	public EventRecord nextSchedule() {
		EventRecord s = schedules.schedules.get(schedules.schedules.keyAt(pos));

		++pos;

		return s;
	}

	public void remove() {
		throw new UnsupportedOperationException("remove is not supported.");
	}
}
