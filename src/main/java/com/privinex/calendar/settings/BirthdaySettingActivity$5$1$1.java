package com.privinex.calendar.settings;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.facebook.FacebookBirthdayQuery;

import java.util.HashMap;

class BirthdaySettingActivity$5$1$1 implements Runnable{

	final BirthdaySettingActivity$5$1 owner;

	BirthdaySettingActivity$5$1$1(BirthdaySettingActivity$5$1 owner){
		this.owner = owner;
	}

	@Override
	public void run(){
		BirthdaySettingActivity.updateFacebookLoggedIn(owner.owner.activity, true);
		owner.owner.activity.showLastUpdate();

		HashMap<String, String> params = new HashMap<String, String>();
		// COUNT is taken after the rebuild has finished, so it reflects the newly imported
		// entries.
		params.put("COUNT", String.valueOf(FacebookBirthdayQuery.countBirthdaysByState(owner.owner.activity, "birthday", 1)));
		FlurryWrapper.logEventWithParams("EVENT_BIRTHDAY_FACEBOOK_IMPORT", params);
	}
}
