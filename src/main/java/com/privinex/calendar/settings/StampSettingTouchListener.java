/*
 * Gates input to a stamp row. Returning true from onTouch consumes the event, so Android never
 * delivers the click. This leaves the row tappable only when the flag is 1.
 */
package com.privinex.calendar.settings;

import android.view.MotionEvent;
import android.view.View;

class StampSettingTouchListener implements View.OnTouchListener {

	public StampSettingTouchListener(StampSettingItem item,HolidayEventSettingActivity activity) {
		this.item = item;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// An unset flag defaults to 2, which blocks the tap.
		int displayFlg = item.activity.displayPrefs.getInt("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 2);
		// the touch is consumed unless the display flag is 1
		return displayFlg != 1;
	}
	
	final StampSettingItem item;
	
	final HolidayEventSettingActivity activity;
}
