/*
 * Handles a tap on one initial-calendar row. It logs an analytics event with the row's value,
 * stores that value as the initial calendar type, then has the activity rebuild its rows so the
 * check mark moves.
 */
package com.privinex.calendar.settings;

import android.view.View;

import com.privinex.calendar.core.FlurryWrapper;

import java.util.HashMap;

class CalendarDefClickListener implements View.OnClickListener {

	public CalendarDefClickListener(CalendarDefItem item,InitialDisplaySettingActivity activity,int labelDefValue) {
		this.item = item;
		this.activity = activity;
		this.value = labelDefValue;
	}

	@Override
	public void onClick(View view) {

		HashMap<String,String> calendarDefMap = new HashMap<String,String>();
		calendarDefMap.put("DEF_TYPE", String.valueOf(value));
		FlurryWrapper.logEventWithParams("EVENT_DEF_CALENDAR_CHANGE",calendarDefMap);
		
		// The value is stored before setupItems runs, so the rebuilt rows read the new setting.
		item.activity.getSettings().setInitialCalendarType(item.activity ,item.value);
		item.activity.setupItems();
	}

	final CalendarDefItem item;

	final InitialDisplaySettingActivity activity;

	final int value;

}
