package com.privinex.calendar.settings;

import com.privinex.calendar.facebook.ProgressListener;

class BirthdaySettingActivity$4$1 implements ProgressListener{

	final BirthdaySettingActivity$4 owner;

	BirthdaySettingActivity$4$1(BirthdaySettingActivity$4 owner){
		this.owner = owner;
	}

	@Override
	public void onFinished(){
		// The progress dialog closes first. With refreshOnSuccess false, no logout or layout
		// change follows.
		owner.activity.progressHelper.cancelTask();
		if(owner.refreshOnSuccess){
			// This is posted to the UI thread because the follow-up touches views.
			owner.activity.runOnUiThread(new BirthdaySettingActivity$4$1$1(this));
		}
	}

	@Override
	public void onProgress(long total, long max){
		// 何もしない
	}
}
