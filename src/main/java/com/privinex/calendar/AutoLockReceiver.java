/*
 * Receives any broadcast it is registered for and then marks its activity to ask for the password
 * on the next resume. It re-enables auto-lock and unregisters itself, so it fires once per
 * registration.
 */
package com.privinex.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 自動ロックのためのレシーバ
 */
class AutoLockReceiver extends BroadcastReceiver {

	/**
	 * @param activity
	 *            通知先のActivity
	 */
	AutoLockReceiver(final AutoLockActivity activity) {
		this.activity = activity;
	}

	final AutoLockActivity activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.setShowLock(true);
		activity.setAutoLock(true);
		activity.unregisterAutoLockReceiver();
	}
}
