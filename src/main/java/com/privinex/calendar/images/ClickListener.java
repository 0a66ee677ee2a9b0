/*
 * Handles a tap on one settings option row. It stores that row's on/off value, redraws every row's
 * tick, and, when turning on while not yet activated, marks activation and opens
 * ConfirmationDialog, whose answer goes to ResultListener.
 */
package com.privinex.calendar.images;

import android.view.View;

class ClickListener
implements View.OnClickListener
{

	final SettingButton owner;
	final PhotoSettingActivity activity;

	ClickListener(SettingButton owner, PhotoSettingActivity activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	public void onClick(View view)
	{
		PhotoSettingActivity.setPhotoSettingOn(this.owner.activity, this.owner.checked);
		this.owner.activity.updateOptionButtons();
		if ((this.owner.checked) && (!PhotoSettingActivity.isPhotoActivated(this.owner.activity.getApplicationContext())))
		{
			PhotoSettingActivity.setPhotoActivated(this.owner.activity);
			// The dialog is kept in the activity's settingsHelper field, so the activity holds the
			// instance that is showing.
			this.owner.activity.settingsHelper = new ConfirmationDialog(this.owner.activity);
			this.owner.activity.settingsHelper.show(this.owner.activity, new ResultListener(this));
		}
	}
}
