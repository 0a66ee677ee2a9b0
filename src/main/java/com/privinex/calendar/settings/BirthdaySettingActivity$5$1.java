package com.privinex.calendar.settings;

import com.privinex.calendar.facebook.ProgressListener;

class BirthdaySettingActivity$5$1 implements ProgressListener{

	final BirthdaySettingActivity$5 owner;

	BirthdaySettingActivity$5$1(BirthdaySettingActivity$5 owner){
		this.owner = owner;
	}

	@Override
	public void onFinished(){
		owner.activity.progressHelper.cancelTask();

		// The follow-up changes views, so it is posted to the UI thread after the dialog closes.
		owner.activity.runOnUiThread(new BirthdaySettingActivity$5$1$1(this));
	}

	@Override
	public void onProgress(long current, long max){
		// Only current is passed on, measured against the maxCount given to startTimedTask. The
		// max argument is ignored.
		owner.activity.progressHelper.updateTaskProgress(current);
	}
}
