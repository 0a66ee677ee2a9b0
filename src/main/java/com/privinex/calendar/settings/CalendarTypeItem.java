/*
 * Binds one row of the initial-display screen to a DisplayType. The constructor wires a click
 * listener for that type and sets the label and check image. refresh() shows the check only when
 * the saved display type is this row's type.
 */
package com.privinex.calendar.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.DisplayType;
import com.privinex.calendar.R;

class CalendarTypeItem {

	public CalendarTypeItem(InitialDisplaySettingActivity activity,int viewId,final String label,final DisplayType type) {
		this.activity = activity;
		this.calendarType = type;
		this.viewId = viewId;
        activity.findViewById(this.viewId).findViewById(R.id.settings_button).setOnClickListener(
        		new CalendarTypeClickListener(this,activity,type));
		((TextView)activity.findViewById(viewId).findViewById(R.id.settings_button_label)).setText(label);
        ((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setImageResource(R.drawable.settings_check);
	}

	public void refresh() {
		// This is an identity comparison, so the check appears only when getDisplayType() returns
		// the very object this row was built with.
		if(activity.getSettings().getDisplayType() == calendarType) {
			((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.VISIBLE);
		} else {
			((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.INVISIBLE);
		}
	}

	final InitialDisplaySettingActivity activity;

	public final DisplayType calendarType;

	public final int viewId;
}
