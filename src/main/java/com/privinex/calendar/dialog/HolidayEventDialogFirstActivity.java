/*
 * Shows the first-time holiday event guide and marks it as seen. Showing the dialog sets
 * PREF_KEY_HOLIDAY_EVENT_FIRST_DIALOG_DISPLAY_FLG to 1. The holiday event guide reads this same
 * flag to choose between this screen and the setting screen. The close button only dismisses the
 * dialog, while the right button first opens the holiday event setting screen. In both cases,
 * dismissal finishes the activity.
 */
package com.privinex.calendar.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.util.AppPrefs;

public class HolidayEventDialogFirstActivity extends BaseDialogActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFirstGuideDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryWrapper.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryWrapper.endSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showFirstGuideDialog() {
		dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_holiday_event_first);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Button closeButton = (Button) dialog.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryWrapper
						.logEvent("EVENT_HOLIDAY_EVENT_SETTING_FIRST_GUIDE_CLOSE_TAP");
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		Button vRight = (Button) dialog.findViewById(R.id.dialog_right);
		vRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryWrapper
						.logEvent("EVENT_HOLIDAY_EVENT_SETTING_FIRST_GUIDE_CLOSE_TAP");
				// Started before the dialog is dismissed. The dismiss listener then finishes this
				// activity, which leaves the settings screen on top.
				startActivity(IntentFactory
						.holidayEventSettingIntent(getApplicationContext()));
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogI) {
				finish();
			}
		});

		// With cancelling disabled, the back key only reaches the listener below, which finishes
		// the activity directly.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					finish();
					break;
				default:
					break;
				}
				return ret;
			}
		});

		if (!isFinishing()) {
		    // The flag is written only when the dialog is actually shown. A launch that is already
		    // finishing leaves the flag unchanged.
		    AppPrefs prefs = new AppPrefs(getApplicationContext());
            prefs.putInt2("PREF_KEY_HOLIDAY_EVENT_FIRST_DIALOG_DISPLAY_FLG", 1);
			dialog.show();
		}

		// Logged even when the dialog was not shown.
		FlurryWrapper.logEvent("EVENT_HOLIDAY_EVENT_SETTING_FIRST_GUIDE_SHOW");
	}
}
