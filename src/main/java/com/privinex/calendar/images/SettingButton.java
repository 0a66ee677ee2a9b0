/*
 * Binds one on/off option row in PhotoSettingActivity: sets its label and tick image and attaches
 * a ClickListener. The tick shows only when the stored photo setting equals this row's checked
 * value, so rows for true and false act as a radio pair.
 */
package com.privinex.calendar.images;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;

class SettingButton
{

	/**
	 * The value this row stores when tapped, and the value it compares against to show its tick.
	 */
	public final boolean checked;
	public final int buttonId;
	final PhotoSettingActivity activity;

	public SettingButton(PhotoSettingActivity activity, int buttonId, String label, boolean checked)
	{
		this.activity = activity;
		this.checked = checked;
		this.buttonId = buttonId;
		activity.findViewById(this.buttonId).findViewById(R.id.settings_button).setOnClickListener(new ClickListener(this, activity));
		((TextView)activity.findViewById(buttonId).findViewById(R.id.settings_button_label)).setText(label);
		((ImageView)activity.findViewById(buttonId).findViewById(R.id.settings_button_img)).setImageResource(R.drawable.settings_check);
		// refresh runs last, after the views and listener are set, so the tick matches the stored
		// value from creation.
		refresh();
	}

	public void refresh()
	{
		// INVISIBLE rather than GONE keeps the image's space, so the label does not shift when the
		// tick hides.
		if (PhotoSettingActivity.isPhotoSettingOn(this.activity) == this.checked)
			((ImageView)this.activity.findViewById(this.buttonId).findViewById(R.id.settings_button_img)).setVisibility(View.VISIBLE);
		else
			((ImageView)this.activity.findViewById(this.buttonId).findViewById(R.id.settings_button_img)).setVisibility(View.INVISIBLE);
	}
}
