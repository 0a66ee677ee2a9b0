package com.privinex.calendar.settings;

import com.privinex.calendar.facebook.BirthdayScheduleManager;
import com.privinex.calendar.util.TaskCallback;

class BirthdaySettingActivity$5 implements TaskCallback{

	final BirthdaySettingActivity activity;

	BirthdaySettingActivity$5(BirthdaySettingActivity activity){
		this.activity = activity;
	}

	@Override
	public void onComplete(){
		// Progress and completion of the rebuild arrive in BirthdaySettingActivity$5$1.
		BirthdayScheduleManager.rebuildBirthdaySchedules(activity, 3, new BirthdaySettingActivity$5$1(this));
	}
}
