package com.privinex.calendar.settings;

import com.privinex.calendar.facebook.BirthdayScheduleManager;
import com.privinex.calendar.util.TaskCallback;

class BirthdaySettingActivity$4 implements TaskCallback{

	final BirthdaySettingActivity activity;
	final boolean refreshOnSuccess;

	BirthdaySettingActivity$4(BirthdaySettingActivity activity, boolean refreshOnSuccess){
		this.activity = activity;
		this.refreshOnSuccess = refreshOnSuccess;
	}

	@Override
	public void onComplete(){
		// All birthday schedules are cleared once the progress task is up, and completion arrives
		// in BirthdaySettingActivity$4$1.
		BirthdayScheduleManager.clearAllSchedules(activity, new BirthdaySettingActivity$4$1(this));
	}
}
