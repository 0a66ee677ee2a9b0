/*
 * Popup that lets the user add the dropped stamp as a new schedule or replace the existing
 * record's stamp, with the add button on the left and the replace button to its right. Callers
 * store the dropped stamp and touch point through setStamp and setPoint before the buttons are
 * clicked, and both buttons read them back through their owner. clearTargets puts stamp2 back on
 * the original record's day and category.
 */
package com.privinex.calendar.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.util.StampUtil;
import com.privinex.calendar.widget.WidgetIntents;

class ReplaceStampPopup extends PopupPanel {

	final CalendarPageView root;

	private final DualStateButton addButton;

	private final DualStateButton replaceButton;

	private final Context context;

	public ReplaceStampPopup(CalendarPageView root, Context context, PartHost host) {
		super(root, host);
		this.root = root;
		this.context = context;
		// prefName is a constant field set before the constructor body runs, so prefs can be
		// opened here.
		prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		addButton = new AddScheduleButton(this,host, R.drawable.grid_calendar_popup_add_schedule, R.drawable.grid_calendar_popup_add_schedule_active, root, context);
		addChild(addButton);
		replaceButton = new ReplaceStampButton(this,host, R.drawable.grid_calendar_popup_replace_stamp, R.drawable.grid_calendar_popup_replace_stamp_active, root, context);
		// Offsetting by the add button's width places the replace button directly to its right.
		replaceButton.setOffsetX(addButton.getEffectiveWidth());
		addChild(replaceButton);
	}
	
	//****以下メンバー*****//
	final String prefName = "preference_stamp_replace";
	final String guideKey = "stamp_replacement_guide_shown";
	final SharedPreferences prefs;
	Stamp stamp2;
	PointF point;
	final boolean replaced = false;

	/**
	 * ガイド表示
	 */
	public boolean showGuideIfNeeded() {
		// The guide appears once because the flag is committed after the activity starts; context
		// must be a MainActivity or the cast throws. True is returned whenever the flag was unset,
		// even if no intent came back.
		boolean shown = false;
		if(prefs == null){
			return shown;
		}
		if (!prefs.getBoolean(guideKey, false)) {
			Intent intent = WidgetIntents.getHowToIntent(context, 3, 1, 0);
			if(intent != null){
				context.startActivity(intent);
				prefs.edit().putBoolean(guideKey, true).commit();
				MainActivity activity = (MainActivity) (context);
				activity.logScreenEvent("guide3", "", null, 4);	
			}
			shown = true;
		}
		return shown;
	}

	public void setPoint(PointF point) {
		this.point = point;
	}

	public void setStamp(Stamp stamp) {
		stamp2 = stamp;
	}  

	@Override
	public float getWidth() {
		return addButton.getEffectiveWidth() + replaceButton.getEffectiveWidth();
	}

	@Override
	public float getHeight() {
		return replaceButton.getEffectiveHeight();
	}

	@Override
	public float getWidthRatio() {
		// Example: two buttons 120 wide give a width of 240 and a ratio of 79.2.
		return getWidth() * 0.33f; 
	}

	@Override
	protected void clearTargets() {
		StampUtil.applyStampAt(host.getContext(), 
				Schedules.getDay(context, stamp.getStartCalendar().getTime()),
				stamp.getCategory(), stamp2);
		
	}
}
