/*
 * One Selene connection row, tied to an enabled flag. The constructor wires a SeleneClickListener,
 * sets the label and check image, and calls refresh(), so the check is correct from creation.
 */
package com.privinex.calendar.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;

class SeleneItem {

	public SeleneItem(SeleneSettingActivity activity,int viewId,final String label,final boolean enabled) {
		this.activity = activity;
		this.enabled = enabled;
		this.viewId = viewId;
		activity.findViewById(viewId).findViewById(R.id.settings_button).setOnClickListener(
				new SeleneClickListener(this,activity));
		((TextView)activity.findViewById(viewId).findViewById(R.id.settings_button_label)).setText(label);
		((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setImageResource(R.drawable.settings_check);
		refresh();
	}

	public void refresh() {
		// The check shows when the stored connection state equals this row's flag. So with one on
		// row and one off row, exactly one of them is checked.
		if(activity.connector.isSeleneConnected() == enabled) {
			((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.VISIBLE);
		} else {
			((ImageView)activity.findViewById(viewId).findViewById(R.id.settings_button_img)).setVisibility(View.INVISIBLE);
		}
	}

	final SeleneSettingActivity activity;

	public final boolean enabled;

	public final int viewId;
}
