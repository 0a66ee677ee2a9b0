/*
 * Base activity that asks again for the password after the app has been left and resumed, but only
 * while a password is set and switched on. In onResume it registers an AutoLockReceiver for the
 * close-system-dialogs broadcast and checks a persisted show-lock flag. When that broadcast
 * arrives, the receiver sets the flag and unregisters itself. On the next onResume the activity
 * sees the flag, clears it and starts the boot-lock screen. The flag lives in one named preference
 * file, so every subclass reads and writes the same value. onPause only records usage, and
 * onDestroy removes a receiver that is still registered.
 */
package com.privinex.calendar;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.core.UsageTracker;

import jp.co.weltalin.android.common.apn.PromotionDialog;

public class AutoLockActivity extends FragmentActivity {

	// 自動ロック
	private final static String PREFERENCE_NAME = "base_activity_preference";
	/**
	 * Persisted "ask for the password on next resume" flag; it defaults to false, so a fresh
	 * install never shows the lock screen before the receiver has fired once.
	 */
	private final static String EDITOR_KEY_SHOW_LOCK = "key_show_lock";
	private final static boolean EDITOR_DEF_SHOWLOCK = false;

	/**
	 * Non-null only between registerAutoLockReceiver and unregisterAutoLockReceiver; the receiver
	 * nulls it when it removes itself.
	 */
	private AutoLockReceiver mOnMoveToBackgroundReceiver = null;

	/**
	 * When false, onResume neither registers the receiver nor shows the lock screen;
	 * AutoLockReceiver sets it back to true when it fires.
	 */
	private boolean mSetAutoLock = true;

	// Activityごとに設定する
	private boolean mIsReceiverSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        Intent intent = getIntent();
        // Returning here skips both the receiver registration and the lock check for this resume.
        if (PromotionDialog.hasAppInfo(intent)) {
			return;
        }

		if (isPasswordSet()) {
			// Registration comes first, so the next departure is caught even on a resume that
			// itself shows the lock screen.
			registerAutoLockReceiver();
			activateBootLockActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// If the receiver has already fired, it has removed itself, and this call returns false
		// without touching the receiver.
		unregisterAutoLockReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();

		UsageTracker.trackUsage(this);
	}

	/**
	 * 画面を再開したとき、パスワードを入力する画面を表示する
	 * 
	 * @return 表示すればtrue、表示しなければfalse
	 */
	private boolean activateBootLockActivity() {
		boolean isActivate = false;
		if (mSetAutoLock) {
			SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
			if (pref != null) {
				boolean isShowLock = pref.getBoolean(EDITOR_KEY_SHOW_LOCK,
						EDITOR_DEF_SHOWLOCK);
				if (isShowLock) {
					// The flag is cleared before the lock screen starts, so coming back from that
					// screen does not ask a second time; the write succeeds because onResume has
					// already checked isPasswordSet.
					setShowLock(false);
					isActivate = true;

					final Intent finalIntent = IntentFactory
							.bootLockIntent(this);
					// A null intent still leaves the flag cleared and the method returning true,
					// although no screen was started.
					if (finalIntent != null) {
						startActivity(finalIntent);
					}
				}
			}
		}
		return isActivate;
	}

	/**
	 * 自動ロックをするかどうか設定する
	 * 
	 * @param isAuto
	 *            true：自動ロックする、false：自動ロックしない
	 */
	protected void setAutoLock(boolean isAuto) {
		mSetAutoLock = isAuto;
	}

	/**
	 * システムダイアログが閉じられたときにパスワードを要求されるようにレシーバーを登録する 既にこのクラスでレシーバーを登録している場合は重複登録しない
	 */
	private boolean registerAutoLockReceiver() {
		boolean isRegist = false;
		// All three checks together keep one activity from registering twice, for example on
		// repeated onResume calls.
		if (mSetAutoLock && !mIsReceiverSet && (mOnMoveToBackgroundReceiver == null)) {
			mOnMoveToBackgroundReceiver = new AutoLockReceiver(this);
			final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(mOnMoveToBackgroundReceiver, filter);
			mIsReceiverSet = true;
			isRegist = true;
		}
		return isRegist;
	}

	/**
	 * 自動ロックレシーバーを解除する
	 * 
	 * @return true：自動ロックレシーバーを解除した,
	 *         false：自動ロックレシーバーを解除しなかった
	 */
	final boolean unregisterAutoLockReceiver() {
		if (mOnMoveToBackgroundReceiver != null) {
			unregisterReceiver(mOnMoveToBackgroundReceiver);
			mOnMoveToBackgroundReceiver = null;
			mIsReceiverSet = false;
			return true;
		}
		return false;
	}

	/**
	 * パスワードが設定されているかどうか調べる
	 * 
	 * @return パスワードが設定されていればtrue、されていなければfalse
	 */
	private boolean isPasswordSet() {
		final Settings2 settings = Settings2.load(this);
		final String pass = settings.getPassword(this);
		// Example: an empty password "" counts as unset even when the use-password option is on.
		return (pass != null && pass.length() > 0 && settings.isUsePassword(this));
	}

	/**
	 * 次に画面を再開したときにパスワードの入力を求めるかどうか設定する
	 * 
	 * @param isShowLock
	 *            true：パスワードを要求する,false：パスワードを要求しない
	 * @return true：設定した,false：設定しなかった
	 */
	protected boolean setShowLock(final boolean isShowLock) {
		boolean setLock = false;
		// With no password set nothing is written and false is returned, so a stale flag can
		// remain in preferences.
		if (isPasswordSet()) {
			SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
			if (pref != null) {
				// commit writes synchronously, so the flag is stored before the receiver goes on
				// to unregister itself and before any later onResume reads it.
				pref.edit().putBoolean(EDITOR_KEY_SHOW_LOCK, isShowLock).commit();
				setLock = true;
			}
		}
		return setLock;
	}
}
