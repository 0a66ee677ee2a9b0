/*
 * Button over the holiday stamp; a click calls the panel's onReset, and updateSize does nothing.
 */
package com.privinex.calendar.core;

class HolidayButton extends DualStateButton {
	final DayScheduleList list;

	HolidayButton(DayScheduleList list, PartHost host, int resId) {
		super(host, resId);

		this.list = list;
	}

	@Override
	public void onClick() {
		list.parent3.onReset();
	}

	@Override
	public void updateSize() {
	}
}
