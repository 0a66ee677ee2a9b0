package com.privinex.calendar.settings;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.facebook.FacebookHelper;

class BirthdaySettingActivity$4$1$1 implements Runnable{

	final BirthdaySettingActivity$4$1 owner;

	BirthdaySettingActivity$4$1$1(BirthdaySettingActivity$4$1 owner){
		this.owner = owner;
	}

	@Override
	public void run(){
		// The token is cleared right after the logout call, not inside its callback.
		FacebookHelper.logout(owner.owner.activity, new BirthdaySettingActivity$4$1$1$1(this));

		Settings2.load(owner.owner.activity).setBirthdayFacebookAccessToken("");
	}
}
