/*
 * Button in the day schedule list whose click passes the panel's adUrl to onTitleChanged.
 */
package com.privinex.calendar.core;

class AdButton extends DualStateButton {
	final DayScheduleList list;

	AdButton(DayScheduleList list, PartHost host, int resId, int resId2) {
		super(host, resId, resId2);

		this.list = list;
	}

	@Override
	public void onClick() {
		list.parent3.onTitleChanged(list.parent3.adUrl);
	}
}
