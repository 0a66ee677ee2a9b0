/*
 * Button under the placeholder stamp; its updateSize calls the panel's onToggle(true) instead of
 * resizing.
 */
package com.privinex.calendar.core;

class PetaseleButton extends DualStateButton {
	final DayScheduleList list;

	PetaseleButton(DayScheduleList list, PartHost host, int resId, int resId2) {
		super(host, resId, resId2);

		this.list = list;
	}

	@Override
	public void updateSize() {
		list.parent3.onToggle(true);
	}
}
