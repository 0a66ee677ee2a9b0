/*
 * Popup button that adds the popup's dropped stamp as a new schedule on the drop target's day, at
 * a free position, instead of replacing the existing record's stamp.
 */
package com.privinex.calendar.core;

import android.content.Context;

import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.util.StampUtil;

class AddScheduleButton extends DualStateButton {
	
	final CalendarPageView pageView;
	
	final Context context;
	
	final ReplaceStampPopup owner;
	
	
	AddScheduleButton(ReplaceStampPopup owner, PartHost host, int normal, int pushed,CalendarPageView pageView, Context context) {
		super(host, normal, pushed);
		this.owner = owner;
		this.pageView = pageView;
		this.context = context;
	}

	@Override
	public void onClick() {
		// The free slot is looked up on the record's day before tryPlaceStamp runs, and that slot
		// is what applyStampAt later receives.
		final int freePosition = Schedules.getDay(context, owner.stamp.getStartCalendar().getTime()).findFreePosition(Schedules.syncPosition);
		// スタンプ貼り付け
		if (owner.root.tryPlaceStamp(owner.dropTarget, owner.point)) {
			StampUtil.applyStampAt(
					host.getContext(), 
					Schedules.getDay(context, owner.stamp.getStartCalendar().getTime()),
					freePosition, 
					owner.stamp2);
			// Day selection and the date notice happen only when placement succeeded, but the
			// popup is closed either way.
			owner.root.selectDay(owner.dropTarget.getCategory(), false);
			owner.root.notifyStampDate(owner.dropTarget, 1);
		}
		// ポップアップウィンドウ選択解除
		owner.root.dismissPopup();
	}

}
