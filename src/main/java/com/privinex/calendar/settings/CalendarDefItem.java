/*
 * Binds one row of the initial-display screen to an int calendar type. The constructor looks up
 * the row view by id, attaches a click listener carrying that value, and sets the label and the
 * check image. refresh() later shows or hides that image against the stored setting.
 */
package com.privinex.calendar.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;

class CalendarDefItem {

	public CalendarDefItem(InitialDisplaySettingActivity activity,int viewId,final String label,final int labelDef) {
		this.activity = activity;
		this.value = labelDef;
		this.viewId = viewId;
        // Every child view is found through the row's view id, so each row layout must contain
        // settings_button, settings_button_label and settings_button_img.
        activity.findViewById(this.viewId).findViewById(R.id.settings_button).setOnClickListener(
        		new CalendarDefClickListener(this,activity,labelDef));
		((TextView)activity.findViewById(viewId).findViewById(R.id.settings_button_label)).setText(label);
        ((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setImageResource(R.drawable.settings_check);
	}

	/**
	 * Shows the check only on the row whose value equals getInitialCalendarType().
	 */
	public void refresh() {
		if(activity.getSettings().getInitialCalendarType() == value) {
			((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.VISIBLE);
		} else {
			((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.INVISIBLE);
		}
	}

	final InitialDisplaySettingActivity activity;
	
	public final int value;
	
	public final int viewId;
}
