package com.privinex.calendar.settings;

import android.content.Intent;
import android.view.View;

import com.privinex.calendar.facebook.BirthdaySettingFacebookRemoveDialogActivity;

class BirthdaySettingActivity$3 implements View.OnClickListener{

	final BirthdaySettingActivity activity;

	BirthdaySettingActivity$3(BirthdaySettingActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v){
		Intent intent = new Intent(activity, BirthdaySettingFacebookRemoveDialogActivity.class);
		// This must equal activityRequestCodeFacebookRemove. Only result 1 from this dialog
		// triggers removal.
		activity.startActivityForResult(intent, 101);
	}
}
