package com.privinex.calendar.settings;

import android.view.View;

import com.privinex.calendar.core.FlurryWrapper;

class ExternalSettingActivity$1 implements View.OnClickListener{

	final ExternalSettingActivity activity;
	final int index;

	ExternalSettingActivity$1(ExternalSettingActivity activity, int index){
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v){
		// Only index 0, the Google option, is logged.
		if(index == 0){
			FlurryWrapper.logEvent("EVENT_SYNC_GOOGLE");
		}

		// The mapped value is saved, not the index. All options are then redrawn so the old choice
		// turns off.
		activity.getSettings().setExternalSourceType(activity, ExternalSettingActivity.settingValues[index]);
		activity.refreshOptions();
	}
}
