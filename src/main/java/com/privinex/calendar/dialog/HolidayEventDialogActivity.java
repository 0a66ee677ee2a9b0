/*
 * Shows the holiday event setting guide as a custom dialog and sends the setting button to one of
 * two screens. The stored flag PREF_KEY_HOLIDAY_EVENT_FIRST_DIALOG_DISPLAY_FLG decides the route:
 * a value of 1 opens the holiday event setting screen, and any other value is set to 1 and opens
 * the first-time guide instead. Every button dismisses the dialog, and dismissal finishes the
 * activity, so the screen closes after each choice.
 */
package com.privinex.calendar.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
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

public class HolidayEventDialogActivity extends BaseDialogActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showGuideDialog();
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

	private void showGuideDialog() {
		dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_holiday_event);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Button setting = (Button) dialog.findViewById(R.id.dialog_left);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryWrapper.logEvent("EVENT_HOLIDAY_EVENT_SETTING_GUIDE_OPEN_TAP");

				try {
				    AppPrefs prefs = new AppPrefs(HolidayEventDialogActivity.this.getApplicationContext());
				    // On a first tap the default 0 applies, so the flag becomes 1 and the
				    // first-time guide opens. A tap on a later visit goes straight to the settings
				    // screen.
				    if(1 == prefs.getInt("PREF_KEY_HOLIDAY_EVENT_FIRST_DIALOG_DISPLAY_FLG", 0)){
				        startActivity(IntentFactory.holidayEventSettingIntent(getApplicationContext()));   
				    }else{
				        prefs.putInt2("PREF_KEY_HOLIDAY_EVENT_FIRST_DIALOG_DISPLAY_FLG", 1);
	                    startActivity(IntentFactory.holidayEventDialogFirstIntent(getApplicationContext())); 
				    }
				} catch (ActivityNotFoundException e) {
					// If the target screen is missing, the error is only logged, and the dialog is
					// still dismissed below.
					e.printStackTrace();
				}

				// Dismissal fires the dismiss listener, which finishes the activity.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		Button closeButton = (Button) dialog.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryWrapper.logEvent("EVENT_HOLIDAY_EVENT_SETTING_GUIDE_CLOSE_TAP");

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		// The right button behaves like the close button and logs the same close event.
		Button vRight = (Button) dialog.findViewById(R.id.dialog_right);
		vRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryWrapper.logEvent("EVENT_HOLIDAY_EVENT_SETTING_GUIDE_CLOSE_TAP");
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

		// Back cannot cancel the dialog by itself, so the key listener finishes the activity
		// directly.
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
			dialog.show();
		}

		// Logged each time the dialog is built, even when the activity is already finishing and
		// the dialog is not shown.
		FlurryWrapper.logEvent("EVENT_HOLIDAY_EVENT_SETTING_GUIDE_SHOW");
	}
}
