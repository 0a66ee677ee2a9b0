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
 * Login callback for the sync-on button. On success it also switches the layout to logged in.
 */
class BirthdaySettingActivity$2$1 implements FacebookUserCallback{

	final BirthdaySettingActivity$2 owner;

	BirthdaySettingActivity$2$1(BirthdaySettingActivity$2 owner){
		this.owner = owner;
	}

	@Override
	public void onError(String errorCode){
		// 登録失敗
		Toast.makeText(owner.activity, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RESULT", "ERROR");
		params.put("ERROR", errorCode);
		FlurryWrapper.logEventWithParams("EVENT_BIRTHDAY_FACEBOOK_LOGIN", params);
	}

	@Override
	public void onUserLoaded(List<FacebookUser> users, String userId){
		// The logged-in layout is shown as soon as the user loads, before the import choice is
		// made and before any token is stored.
		BirthdaySettingActivity.updateFacebookLoggedIn(owner.activity, true);

		// Facebookと繋がっているかの設定画面
		if(BirthdaySettingActivity.isNetworkConnected(owner.activity)){
			Intent intent = new Intent(owner.activity, BirthdaySettingFacebookFriendDialogActivity.class);
			// This must equal activityRequestCodeFacebookSync so the dialog result reaches the
			// import branch.
			owner.activity.startActivityForResult(intent, 100);
		}else{
			Toast.makeText(owner.activity, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
		}
		// 他のActivityから戻ってきたときのIDの保持
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RESULT", "SUCCESS");
		FlurryWrapper.logEventWithParams("EVENT_BIRTHDAY_FACEBOOK_LOGIN", params);
		// A null or empty id keeps the previous value, and the dialog result reads whatever is
		// stored.
		if(userId != null && userId.length() > 0){
			owner.activity.facebookUserId = userId;
		}
	}
}
