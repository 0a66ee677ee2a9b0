/*
 * Binds one reminder-settings row to an int reminder type. The constructor wires a
 * ReminderClickListener and sets the label and check image, and refresh() shows or hides the check
 * against the saved type. The constructor does not call refresh(), so the check only reflects the
 * saved state once refresh() is called.
 */
package com.privinex.calendar.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;

class ReminderItem {

	public ReminderItem(ReminderSettingActivity activity,int viewId,final String label,final int labelValue) {
		this.activity = activity;
		this.viewId = viewId;
		this.value = labelValue;
		// The listener keeps this item and reads its value and activity fields on each tap.
		activity.findViewById(this.viewId).findViewById(R.id.settings_button).setOnClickListener(
				new ReminderClickListener(this, activity));
		((TextView)activity.findViewById(viewId).findViewById(R.id.settings_button_label)).setText(label);
		((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setImageResource(R.drawable.settings_check);
	}

	public void refresh() {
		// Shows the check only on the row whose value equals getReminderType().
		if(activity.getSettings().getReminderType() == value) {
			((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.VISIBLE);
		} else {
			((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.INVISIBLE);
		}
	}

	final ReminderSettingActivity activity;

	public final int viewId;

	public final int value;
}
