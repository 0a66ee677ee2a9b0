/*
 * Button over one schedule slot; a click passes its slot index to onIndexChanged, and updateSize
 * does nothing.
 */
package com.privinex.calendar.core;

class StampTapButton extends DualStateButton {
	final DayScheduleList list;
	final int index;

	StampTapButton(DayScheduleList list, PartHost host, int resId, int index) {
		super(host, resId);

		this.list = list;
		this.index = index;
	}

	@Override
	public void onClick() {
		list.parent3.onIndexChanged(index);
	}

	@Override
	public void updateSize() {
	}
}
