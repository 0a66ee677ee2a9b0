package com.privinex.calendar.settings;

import com.privinex.calendar.facebook.FacebookHelper;
import com.privinex.calendar.facebook.SessionStateCallback;

class BirthdaySettingActivity$4$1$1$1 implements SessionStateCallback{

	final BirthdaySettingActivity$4$1$1 owner;

	BirthdaySettingActivity$4$1$1$1(BirthdaySettingActivity$4$1$1 owner){
		this.owner = owner;
	}

	@Override
	public void onResult(int state){
		// The layout switches to logged off only when FacebookHelper reports the state as a login
		// failure. Other states leave it unchanged.
		if(FacebookHelper.isLoginFailure(state)){
			BirthdaySettingActivity.updateFacebookLoggedIn(owner.owner.owner.activity, false);
		}
	}
}
