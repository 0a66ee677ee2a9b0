/*
 * One row of the notification screen, tied to an enabled flag and a notification type. The
 * constructor wires a NotificationClickListener and calls refresh() at once, so the check matches
 * the stored state from creation.
 */
package com.privinex.calendar.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;

class NotificationItem {

	public NotificationItem(NotificationSettingActivity activity,int viewId,final String label,final boolean enabled,final int selectedValue) {
		this.activity = activity;
		this.enabled = enabled;
		this.viewId = viewId;
		this.value = selectedValue;
		activity.findViewById(viewId).findViewById(R.id.settings_button).setOnClickListener(new NotificationClickListener(this,activity));
		((TextView)activity.findViewById(viewId).findViewById(R.id.settings_button_label)).setText(label);
		((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setImageResource(R.drawable.settings_check);
		refresh();
	}

	public void refresh() {
		// An off row (enabled false) is checked whenever the service is off. An on row is checked
		// only when the service is on and its type matches. For example, with the service on and
		// type 2, only the enabled row whose value is 2 is checked, and the off row's check is
		// hidden.
		if(activity.alarmScheduler.isServiceEnabled() == enabled) {
			if(activity.alarmScheduler.isServiceEnabled()) {
				if (activity.alarmScheduler.getNotificationType() == value) {
					((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.VISIBLE);
				} else {
					((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.INVISIBLE);
				}
			} else {
				((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.VISIBLE);
			}

		} else {
			((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.INVISIBLE);
		}
	}
	final NotificationSettingActivity activity;

	public final boolean enabled;

	public final int viewId;

	public final int value;
}
