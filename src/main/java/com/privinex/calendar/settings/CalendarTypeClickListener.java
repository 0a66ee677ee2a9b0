/*
 * Handles a tap on one display-type row. It logs an analytics event with the type's string form,
 * saves the type as the display type, then asks the activity to rebuild its rows so each item's
 * refresh shows the check on the new choice.
 */
package com.privinex.calendar.settings;

import android.view.View;

import com.privinex.calendar.DisplayType;
import com.privinex.calendar.core.FlurryWrapper;

import java.util.HashMap;

class CalendarTypeClickListener implements View.OnClickListener {

	public CalendarTypeClickListener(CalendarTypeItem item,InitialDisplaySettingActivity activity,DisplayType type) {
		this.item = item;
		this.activity = activity;
		this.calendarType = type;
	}

	@Override
	public void onClick(View view) {
		HashMap<String,String> calendarTypeMap = new HashMap<String,String>();
		calendarTypeMap.put("DEF_TYPE", String.valueOf(calendarType));
		FlurryWrapper.logEventWithParams("EVENT_DEF_CHANGE",calendarTypeMap);
		// This must come before setupItems, which re-reads the setting.
		item.activity.getSettings().setDisplayType(item.activity ,item.calendarType);
		item.activity.setupItems();
	}

	final CalendarTypeItem item;

	final InitialDisplaySettingActivity activity;

	final DisplayType calendarType;

}
