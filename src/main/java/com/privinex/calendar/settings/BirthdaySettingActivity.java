package com.privinex.calendar.settings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.facebook.BirthdayScheduleManager;
import com.privinex.calendar.facebook.FacebookHelper;
import com.privinex.calendar.util.DialogHelper;
import com.privinex.calendar.util.ViewUtil;

import java.util.Calendar;

/**
 * 誕生日Facebook連携画面
 */
public class BirthdaySettingActivity extends BaseSettingsActivity {
	
	/**
	 * Request code for the import dialog. The login callbacks pass the literal 100, so change both
	 * together.
	 */
	private final int activityRequestCodeFacebookSync = 100;
	/**
	 * Request code for the remove dialog. BirthdaySettingActivity$3 passes the literal 101, so
	 * change both together.
	 */
	private final int activityRequestCodeFacebookRemove = 101;

	DialogHelper progressHelper = new DialogHelper();

	// 内部クラスからログイン状態の表示を切り替えるためのアクセサ
	static void updateFacebookLoggedIn(BirthdaySettingActivity activity, boolean isLoggedIn){
		activity.setFacebookLoggedIn(isLoggedIn);
	}

	@Override
	protected void onStart(){
		super.onStart();
		FlurryWrapper.startSession(this);
	}
	@Override
	protected void onStop(){
		super.onStop();
		FlurryWrapper.endSession(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		progressHelper.pauseTask();
	}

	@Override
	protected void onResume(){
		super.onResume();
		progressHelper.finishTask();
	}

	@Override
	protected void onDestroy(){
		// The task is cancelled before super.onDestroy, while the activity is still alive.
		progressHelper.cancelTask();
		super.onDestroy();
	}
	
	@Override
	protected int contentViewId(){
		return R.layout.settings_birthday;
	}

	@Override
	protected void onBeforeFinish(){
		ViewUtil.recycleViewDrawables(findViewById(R.id.settings_birthday_root));
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		String accessToken = Settings2.load(this).getBirthdayFacebookAccessToken();
		// Only a non-empty stored token marks the account as linked. Null and "" both leave the
		// logged-off layout in place.
		if(accessToken != null && accessToken.length() > 0){
			setFacebookLoggedIn(true);
		}

		// ログインボタン
		findViewById(R.id.settings_birthday_facebook_login).setOnClickListener(new BirthdaySettingActivity$1(this));

		// 登録ボタン
		findViewById(R.id.settings_birthday_facebook_sync_on).setOnClickListener(new BirthdaySettingActivity$2(this));

		// 取り込み解除ボタン
		findViewById(R.id.settings_birthday_facebook_sync_off).setOnClickListener(new BirthdaySettingActivity$3(this));
	}

	private void setFacebookLoggedIn(boolean isLoggedIn){
		if(isLoggedIn){
			findViewById(R.id.settings_birthday_facebook_layout_login).setVisibility(View.VISIBLE);
			findViewById(R.id.settings_birthday_facebook_layout_logoff).setVisibility(View.GONE);
			// Only the logged-in layout shows the last sync date, so it is refreshed here.
			showLastUpdate();

			findViewById(R.id.settings_birthday_root).invalidate();
		}else{
			findViewById(R.id.settings_birthday_facebook_layout_login).setVisibility(View.GONE);
			findViewById(R.id.settings_birthday_facebook_layout_logoff).setVisibility(View.VISIBLE);

			findViewById(R.id.settings_birthday_root).invalidate();
		}
	}

	final void showLastUpdate(){
		long unixTime = Settings2.load(this).getBirthdayFacebookLastSyncUnixTime();
		// Zero or negative means no sync has happened, and the date row is hidden.
		if(unixTime <= 0){
			findViewById(R.id.settings_birthday_facebook_last_update_area).setVisibility(View.GONE);

		}else{
			findViewById(R.id.settings_birthday_facebook_last_update_area).setVisibility(View.VISIBLE);

			Calendar date = Calendar.getInstance();
			// The stored time is in seconds. For example, 1,500 s becomes 1,500,000 ms, and the
			// long multiply avoids int overflow.
			date.setTimeInMillis(unixTime * 1000);
			// MONTH is zero-based, so index 0 prints as 1. No field is zero-padded.
			String yyyymmdd = date.get(Calendar.YEAR)
				+ "/" + (date.get(Calendar.MONTH)+1) + "/" + date.get(Calendar.DATE);
			TextView view = (TextView)findViewById(R.id.settings_birthday_facebook_last_update);
			view.setText(yyyymmdd);
		}

		findViewById(R.id.settings_birthday_facebook_last_update_area).invalidate();
	}

	/**
	 * Holds the user id from the last login callback until the import dialog returns. It stays ""
	 * if no id was delivered.
	 */
	String facebookUserId="";
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == activityRequestCodeFacebookSync){
			// Result 1 stores the user id in the token slot and imports. A missing extra reads as
			// 0 here and as 1 below, so it matches no branch.
			if(data != null
					&& data.getIntExtra("result_facebook_import_dialog", 0) == 1){
				// Facebook取り込みON
				Settings2.load(this).setBirthdayFacebookAccessToken(facebookUserId);
				importFacebookBirthdays();

			}else if(data != null
					&& data.getIntExtra("result_facebook_import_dialog", 1) == 0){
				// Result 0 logs out only if no token is stored yet, so an existing link survives a
				// cancel.
				String accessToken = Settings2.load(this).getBirthdayFacebookAccessToken();
				if(accessToken == null || accessToken.length() <= 0){
					FacebookHelper.logout(BirthdaySettingActivity.this, null);
				}

			}else if(data != null
					&& data.getIntExtra("result_facebook_import_dialog", 1) == 2){
				// Result 2 clears the token and logs out.
				Settings2.load(this).setBirthdayFacebookAccessToken("");
				FacebookHelper.logout(BirthdaySettingActivity.this, null);
			}
		}else if(requestCode == activityRequestCodeFacebookRemove){
			if(data != null
					&& data.getIntExtra("result_facebook_remove_dialog", 0) == 1){
				// Facebook取り込みOFF
				removeFacebookBirthdays(true);
			}
		}else{
			// All other request codes are handed to FacebookHelper.
			FacebookHelper.onActivityResult(this, requestCode, resultCode, data, null);
		}
	}

	private void removeFacebookBirthdays(boolean refreshOnSuccess){
		FlurryWrapper.logEvent("EVENT_BIRTHDAY_FACEBOOK_REMOVE");
		// The actual clearing runs in BirthdaySettingActivity$4.onComplete once the progress task
		// starts.
		progressHelper.startTaskWithCallback(
				this, getString(R.string.sync_import_off), false, new BirthdaySettingActivity$4(this, refreshOnSuccess));
	}

	private void importFacebookBirthdays(){
		// This count is the progress maximum that later onProgress values are measured against.
		long maxCount = BirthdayScheduleManager.getActionCount(this);

		progressHelper.startTimedTask(this, maxCount, getString(R.string.sync_import_on), false, new BirthdaySettingActivity$5(this));
	}
	
	/**
	 * ネットワークに接続しているかを返す
	 */
	public static boolean isNetworkConnected(final Context context){
		final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		boolean result = false;
		
		// With no active network, getActiveNetworkInfo returns null, which counts as not
		// connected.
		if(networkInfo != null){
			result = networkInfo.isConnected();
		}
		
	    return result;
	}
}
