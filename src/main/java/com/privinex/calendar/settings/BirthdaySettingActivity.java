/*
 * Runs the birthday import settings screen. A saved access token picks the logged-in or logged-out
 * layout, and either login button opens a session and then a friend dialog for result.
 * onActivityResult reads that dialog's result to import, log out or clear the token, and reads the
 * remove dialog's result to start clearing. Import and removal each run as a chain of small static
 * classes: a progressHelper task, then a TaskCallback that starts the schedule work, then a
 * ProgressListener that cancels the task, then a Runnable on the UI thread that updates the
 * layout.
 */
package com.privinex.calendar.settings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.facebook.BirthdayScheduleManager;
import com.privinex.calendar.facebook.BirthdaySettingFacebookFriendDialogActivity;
import com.privinex.calendar.facebook.BirthdaySettingFacebookRemoveDialogActivity;
import com.privinex.calendar.facebook.FacebookBirthdayQuery;
import com.privinex.calendar.facebook.FacebookHelper;
import com.privinex.calendar.facebook.FacebookUser;
import com.privinex.calendar.facebook.FacebookUserCallback;
import com.privinex.calendar.facebook.ProgressListener;
import com.privinex.calendar.facebook.SessionStateCallback;
import com.privinex.calendar.util.DialogHelper;
import com.privinex.calendar.util.TaskCallback;
import com.privinex.calendar.util.ViewUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 誕生日Facebook連携画面
 */
public class BirthdaySettingActivity extends BaseSettingsActivity {
	
	/**
	 * Request code for the friend dialog. Both login callbacks pass the literal 100, so this value
	 * must stay equal to it.
	 */
	private final int activityRequestCodeFacebookSync = 100;
	/**
	 * Request code for the remove dialog. SyncOffClickListener passes the literal 101, so
	 * change both together.
	 */
	private final int activityRequestCodeFacebookRemove = 101;

	/**
	 * The single progress task shared by import and removal. The lifecycle methods pause, finish
	 * and cancel it, and each progress listener cancels it when its work ends.
	 */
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
		// Cancels any running progress task before the activity itself is torn down.
		progressHelper.cancelTask();
		super.onDestroy();
	}
	
	@Override
	protected int contentViewId(){
		return R.layout.settings_birthday;
	}

	@Override
	protected void onBeforeFinish(){
		// Releases the drawables of the whole screen tree before the activity finishes.
		ViewUtil.recycleViewDrawables(findViewById(R.id.settings_birthday_root));
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// A non-empty stored token counts as logged in. A null or empty token makes no layout
		// call, so the layout declared in XML stays in place.
		String accessToken = Settings2.load(this).getBirthdayFacebookAccessToken();
		if(accessToken != null && accessToken.length() > 0){
			setFacebookLoggedIn(true);
		}

		// ログインボタン
		findViewById(R.id.settings_birthday_facebook_login).setOnClickListener(new LoginClickListener(this));

		// 登録ボタン
		findViewById(R.id.settings_birthday_facebook_sync_on).setOnClickListener(new SyncOnClickListener(this));

		// 取り込み解除ボタン
		findViewById(R.id.settings_birthday_facebook_sync_off).setOnClickListener(new SyncOffClickListener(this));
	}

	/**
	 * Shows exactly one of the login and logoff layouts. Only the logged-in branch refreshes the
	 * last-sync date, and both branches invalidate the root so it redraws.
	 */
	private void setFacebookLoggedIn(boolean isLoggedIn){
		if(isLoggedIn){
			findViewById(R.id.settings_birthday_facebook_layout_login).setVisibility(View.VISIBLE);
			findViewById(R.id.settings_birthday_facebook_layout_logoff).setVisibility(View.GONE);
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
		// A zero or negative stored time means no sync has happened yet, so the whole area is
		// hidden.
		if(unixTime <= 0){
			findViewById(R.id.settings_birthday_facebook_last_update_area).setVisibility(View.GONE);

		}else{
			findViewById(R.id.settings_birthday_facebook_last_update_area).setVisibility(View.VISIBLE);

			Calendar date = Calendar.getInstance();
			// The stored time is in seconds, and multiplying by 1000 gives the milliseconds that
			// Calendar expects; for example, 5 becomes 5000.
			date.setTimeInMillis(unixTime * 1000);
			// Calendar.MONTH counts from zero, hence the +1, so a March date shows as 3. No field
			// is zero-padded.
			String yyyymmdd = date.get(Calendar.YEAR)
				+ "/" + (date.get(Calendar.MONTH)+1) + "/" + date.get(Calendar.DATE);
			TextView view = (TextView)findViewById(R.id.settings_birthday_facebook_last_update);
			view.setText(yyyymmdd);
		}

		findViewById(R.id.settings_birthday_facebook_last_update_area).invalidate();
	}

	/**
	 * User id kept by either login callback and saved when the friend dialog returns result 1. It
	 * starts empty, so if no non-empty id ever arrived, the empty string is saved.
	 */
	String facebookUserId="";
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The friend dialog result means: 1 saves the id and imports, 0 logs out only when no
		// token was saved earlier, and 2 clears the token and logs out. A missing extra matches
		// none of these because the defaults differ (0, then 1, then 1), and a null intent does
		// nothing.
		if(requestCode == activityRequestCodeFacebookSync){
			if(data != null
					&& data.getIntExtra("result_facebook_import_dialog", 0) == 1){
				// Facebook取り込みON
				Settings2.load(this).setBirthdayFacebookAccessToken(facebookUserId);
				importFacebookBirthdays();

			}else if(data != null
					&& data.getIntExtra("result_facebook_import_dialog", 1) == 0){
				String accessToken = Settings2.load(this).getBirthdayFacebookAccessToken();
				if(accessToken == null || accessToken.length() <= 0){
					FacebookHelper.logout(BirthdaySettingActivity.this, null);
				}

			}else if(data != null
					&& data.getIntExtra("result_facebook_import_dialog", 1) == 2){
				Settings2.load(this).setBirthdayFacebookAccessToken("");
				FacebookHelper.logout(BirthdaySettingActivity.this, null);
			}
		}else if(requestCode == activityRequestCodeFacebookRemove){
			// Only result 1 starts removal. It passes refreshOnSuccess as true, so the session is
			// logged out once clearing finishes.
			if(data != null
					&& data.getIntExtra("result_facebook_remove_dialog", 0) == 1){
				// Facebook取り込みOFF
				removeFacebookBirthdays(true);
			}
		}else{
			// Any other request code, with its result, is forwarded to FacebookHelper.
			FacebookHelper.onActivityResult(this, requestCode, resultCode, data, null);
		}
	}

	private void removeFacebookBirthdays(boolean refreshOnSuccess){
		FlurryWrapper.logEvent("EVENT_BIRTHDAY_FACEBOOK_REMOVE");
		// The actual clearing runs in RemoveTaskCallback.onComplete once the progress task
		// starts.
		progressHelper.startTaskWithCallback(
				this, getString(R.string.sync_import_off), false, new RemoveTaskCallback(this, refreshOnSuccess));
	}

	private void importFacebookBirthdays(){
		// The action count becomes the progress maximum, and ImportProgressListener reports
		// current values against it.
		long maxCount = BirthdayScheduleManager.getActionCount(this);

		progressHelper.startTimedTask(this, maxCount, getString(R.string.sync_import_on), false, new ImportTaskCallback(this));
	}
	
	/**
	 * ネットワークに接続しているかを返す
	 */
	public static boolean isNetworkConnected(final Context context){
		final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// Returns false when the system reports no active network; otherwise returns whether that
		// network is connected.
		boolean result = false;
		
		if(networkInfo != null){
			result = networkInfo.isConnected();
		}
		
	    return result;
	}

	static class LoginClickListener implements View.OnClickListener{

		final BirthdaySettingActivity activity;

		LoginClickListener(BirthdaySettingActivity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v){
			// When offline, the button only shows the network error toast and opens no session.
			if(BirthdaySettingActivity.isNetworkConnected(activity)){
				FacebookHelper.openSession(activity, new LoginCallback(this));

			}else{
				Toast.makeText(activity, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Login callback for the login button. Unlike SyncOnLoginCallback, it does not switch the
	 * layout to logged in.
	 */
	static class LoginCallback implements FacebookUserCallback{

		final LoginClickListener owner;

		LoginCallback(LoginClickListener owner){
			this.owner = owner;
		}

		@Override
		public void onError(String errorCode){
			// 登録失敗
			Toast.makeText(owner.activity, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
			// Errors are logged under the same event name as successes and are told apart by the
			// RESULT parameter.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("RESULT", "ERROR");
			params.put("ERROR", errorCode);
			FlurryWrapper.logEventWithParams("EVENT_BIRTHDAY_FACEBOOK_LOGIN", params);
		}

		/**
		 * SUCCESS is logged and the id is stored even when the network check below fails and no
		 * dialog opens. A null or empty id leaves the earlier facebookUserId in place.
		 */
		@Override
		public void onUserLoaded(List<FacebookUser> users, String userId){
			// Facebookと繋がっているかの設定画面
			if(BirthdaySettingActivity.isNetworkConnected(owner.activity)){
				Intent intent = new Intent(owner.activity, BirthdaySettingFacebookFriendDialogActivity.class);
				// The literal 100 must equal activityRequestCodeFacebookSync, otherwise
				// onActivityResult forwards the result to FacebookHelper instead of handling it.
				owner.activity.startActivityForResult(intent, 100);
			}else{
				Toast.makeText(owner.activity, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
			}
			// 他のActivityから戻ってきたときのIDの保持
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("RESULT", "SUCCESS");
			FlurryWrapper.logEventWithParams("EVENT_BIRTHDAY_FACEBOOK_LOGIN", params);
			if(userId != null && userId.length() > 0){
				owner.activity.facebookUserId = userId;
			}
		}
	}

	/**
	 * Handler for the sync-on button. It runs the same login flow as LoginClickListener, but
	 * its callback also updates the layout.
	 */
	static class SyncOnClickListener implements View.OnClickListener{

		final BirthdaySettingActivity activity;

		SyncOnClickListener(BirthdaySettingActivity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v){
			// ボタンを押したら、ログインダイアログを開きユーザ情報を取得する
			if(BirthdaySettingActivity.isNetworkConnected(activity)){
				FacebookHelper.openSession(activity, new SyncOnLoginCallback(this));

			}else{
				Toast.makeText(activity, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Behaves like LoginCallback but first switches the layout to logged in, before the friend
	 * dialog result is known.
	 */
	static class SyncOnLoginCallback implements FacebookUserCallback{

		final SyncOnClickListener owner;

		SyncOnLoginCallback(SyncOnClickListener owner){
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
			BirthdaySettingActivity.updateFacebookLoggedIn(owner.activity, true);

			// Facebookと繋がっているかの設定画面
			if(BirthdaySettingActivity.isNetworkConnected(owner.activity)){
				Intent intent = new Intent(owner.activity, BirthdaySettingFacebookFriendDialogActivity.class);
				owner.activity.startActivityForResult(intent, 100);
			}else{
				Toast.makeText(owner.activity, R.string.network_error_msg, Toast.LENGTH_SHORT).show();
			}
			// 他のActivityから戻ってきたときのIDの保持
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("RESULT", "SUCCESS");
			FlurryWrapper.logEventWithParams("EVENT_BIRTHDAY_FACEBOOK_LOGIN", params);
			if(userId != null && userId.length() > 0){
				owner.activity.facebookUserId = userId;
			}
		}
	}

	static class SyncOffClickListener implements View.OnClickListener{

		final BirthdaySettingActivity activity;

		SyncOffClickListener(BirthdaySettingActivity activity){
			this.activity = activity;
		}

		@Override
		public void onClick(View v){
			// No network check is made before the remove confirmation opens.
			Intent intent = new Intent(activity, BirthdaySettingFacebookRemoveDialogActivity.class);
			activity.startActivityForResult(intent, 101);
		}
	}

	/**
	 * refreshOnSuccess is carried down to RemoveProgressListener, which logs out only when it is
	 * true.
	 */
	static class RemoveTaskCallback implements TaskCallback{

		final BirthdaySettingActivity activity;
		final boolean refreshOnSuccess;

		RemoveTaskCallback(BirthdaySettingActivity activity, boolean refreshOnSuccess){
			this.activity = activity;
			this.refreshOnSuccess = refreshOnSuccess;
		}

		@Override
		public void onComplete(){
			// All birthday schedules are cleared once the progress task is up, and completion arrives
			// in RemoveProgressListener.
			BirthdayScheduleManager.clearAllSchedules(activity, new RemoveProgressListener(this));
		}
	}

	static class RemoveProgressListener implements ProgressListener{

		final RemoveTaskCallback owner;

		RemoveProgressListener(RemoveTaskCallback owner){
			this.owner = owner;
		}

		@Override
		public void onFinished(){
			// The progress task is cancelled first. runOnUiThread runs the logout at once when
			// already on the UI thread and posts it otherwise.
			owner.activity.progressHelper.cancelTask();
			if(owner.refreshOnSuccess){
				owner.activity.runOnUiThread(new LogoutRunnable(this));
			}
		}

		@Override
		public void onProgress(long total, long max){
			// 何もしない
		}
	}

	static class LogoutRunnable implements Runnable{

		final RemoveProgressListener owner;

		LogoutRunnable(RemoveProgressListener owner){
			this.owner = owner;
		}

		@Override
		public void run(){
			// The token is cleared right after logout is requested, without waiting for
			// LogoutStateCallback to report.
			FacebookHelper.logout(owner.owner.activity, new LogoutStateCallback(this));

			Settings2.load(owner.owner.activity).setBirthdayFacebookAccessToken("");
		}
	}

	static class LogoutStateCallback implements SessionStateCallback{

		final LogoutRunnable owner;

		LogoutStateCallback(LogoutRunnable owner){
			this.owner = owner;
		}

		@Override
		public void onResult(int state){
			// The layout switches to logged out only when FacebookHelper classifies the state as a
			// login failure; any other state leaves it unchanged.
			if(FacebookHelper.isLoginFailure(state)){
				BirthdaySettingActivity.updateFacebookLoggedIn(owner.owner.owner.activity, false);
			}
		}
	}

	static class ImportTaskCallback implements TaskCallback{

		final BirthdaySettingActivity activity;

		ImportTaskCallback(BirthdaySettingActivity activity){
			this.activity = activity;
		}

		@Override
		public void onComplete(){
			// Progress and completion of the rebuild arrive in ImportProgressListener.
			BirthdayScheduleManager.rebuildBirthdaySchedules(activity, 3, new ImportProgressListener(this));
		}
	}

	static class ImportProgressListener implements ProgressListener{

		final ImportTaskCallback owner;

		ImportProgressListener(ImportTaskCallback owner){
			this.owner = owner;
		}

		@Override
		public void onFinished(){
			owner.activity.progressHelper.cancelTask();

			owner.activity.runOnUiThread(new ImportFinishedRunnable(this));
		}

		@Override
		public void onProgress(long current, long max){
			// Only the current value is passed on; the maximum was fixed from getActionCount when
			// the timed task started.
			owner.activity.progressHelper.updateTaskProgress(current);
		}
	}

	static class ImportFinishedRunnable implements Runnable{

		final ImportProgressListener owner;

		ImportFinishedRunnable(ImportProgressListener owner){
			this.owner = owner;
		}

		@Override
		public void run(){
			// Marks the screen logged in and refreshes the last sync date, then logs as COUNT the
			// number of birthday records in state 1.
			BirthdaySettingActivity.updateFacebookLoggedIn(owner.owner.activity, true);
			owner.owner.activity.showLastUpdate();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("COUNT", String.valueOf(FacebookBirthdayQuery.countBirthdaysByState(owner.owner.activity, "birthday", 1)));
			FlurryWrapper.logEventWithParams("EVENT_BIRTHDAY_FACEBOOK_IMPORT", params);
		}
	}
}
