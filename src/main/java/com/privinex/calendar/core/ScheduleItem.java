/*
 * Stamp part that, when hit-tested, records itself as the stamp list's pressedItem but reports no
 * hit.
 */
package com.privinex.calendar.core;

class ScheduleItem extends StampPart {
	final DaySchedulePanel parent5;

	public ScheduleItem(DaySchedulePanel parent, PartHost host, boolean reusable) {
		super(host, reusable);
		parent5 = parent;
	}

	@Override
	public boolean hitTest(TouchEvent touch) {
		parent5.stampList.pressedItem = this;
		return false;
	}
}
