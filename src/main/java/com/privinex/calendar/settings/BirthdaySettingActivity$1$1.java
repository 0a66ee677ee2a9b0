package com.privinex.calendar.settings;

import android.content.Intent;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.facebook.BirthdaySettingFacebookFriendDialogActivity;
import com.privinex.calendar.facebook.FacebookUser;
import com.privinex.calendar.facebook.FacebookUserCallback;

import java.util.HashMap;
import java.util.List;

/**
 * Login callback for the login button. Unlike BirthdaySettingActivity$2$1, it does not switch the
 * layout to logged in.
 */
class BirthdaySettingActivity$1$1 implements FacebookUserCallback{

	final BirthdaySettingActivity$1 owner;

	BirthdaySettingActivity$1$1(BirthdaySettingActivity$1 owner){
		this.owner = owner;
	}

	@Override
	public void onError(String errorCode){
		// 登録失敗
		Toast.makeText(owner.activity, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RESULT", "ERROR");
		params.put("ERROR", errorCode);
		// Both outcomes use the same event name, and RESULT tells them apart.
		FlurryWrapper.logEventWithParams("EVENT_BIRTHDAY_FACEBOOK_LOGIN", params);
	}

	@Override
	public void onUserLoaded(List<FacebookUser> users, String userId){
		// Facebookと繋がっているかの設定画面
		if(BirthdaySettingActivity.isNetworkConnected(owner.activity)){
			Intent intent = new Intent(owner.activity, BirthdaySettingFacebookFriendDialogActivity.class);
			// This must equal activityRequestCodeFacebookSync, or onActivityResult passes the
			// result to FacebookHelper instead.
			owner.activity.startActivityForResult(intent, 100);
		}else{
			Toast.makeText(owner.activity, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
		}
		// 他のActivityから戻ってきたときのIDの保持
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RESULT", "SUCCESS");
		FlurryWrapper.logEventWithParams("EVENT_BIRTHDAY_FACEBOOK_LOGIN", params);
		// A null or empty id keeps the previous value. The id is read only when the dialog
		// returns.
		if(userId != null && userId.length() > 0){
			owner.activity.facebookUserId = userId;
		}
	}
}
