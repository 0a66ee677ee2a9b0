/*
 * Shows a reminder message in a dialog built once in onCreate. The dialog is shown in onResume and
 * dismissed in onPause, onStop and onDestroy, so it is visible only while the activity is in
 * front. Cancelling it, for example with Back, finishes the activity.
 */
package com.privinex.calendar.weather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.privinex.calendar.AutoLockActivity;
import com.privinex.calendar.R;

public class WeatherReminderActivity extends AutoLockActivity {

	AlertDialog reminderDialog = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		reminderDialog = new AlertDialog.Builder(this).create();
		reminderDialog.setMessage(getString(R.string.weather_remind_dialog_message));
		reminderDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showReminder();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissReminder();
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissReminder();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissReminder();
		// Dropping the reference turns later show and dismiss calls into no-ops through their null
		// checks.
		reminderDialog = null;
	}

	private void dismissReminder() {
		if (reminderDialog != null) {
			if (reminderDialog.isShowing()) {
				reminderDialog.dismiss();
			}
		}
	}

	private void showReminder() {
		if (reminderDialog != null) {
			if (!reminderDialog.isShowing()) {
				reminderDialog.show();
			}
		}
	}
}
