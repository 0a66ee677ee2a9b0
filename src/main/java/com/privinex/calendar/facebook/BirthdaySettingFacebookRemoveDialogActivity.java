/*
 * Shows a two-button dialog with no title. The left (OK) button sets result to 1 and dismisses,
 * and the right button only dismisses. The dismiss listener is the single exit: it puts result
 * into the extra and finishes. This means a back press or an outside tap reports the same way as
 * the cancel button.
 */
package com.privinex.calendar.facebook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.dialog.BaseDialogActivity;

/**
 * Asks whether the Facebook birthdays are to be removed. It reports through the extra
 * "result_facebook_remove_dialog": 1 after confirm (BirthdaySettingActivity then clears them and
 * signs out), 0 otherwise.
 */
public class BirthdaySettingFacebookRemoveDialogActivity extends BaseDialogActivity {

	/**
	 * Stays 0 unless the OK button is pressed; cancelling by back or outside tap also leaves 0.
	 */
	private int result = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_notitle);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(R.string.birthday_facebook_remove_msg);
		((TextView) dialog.findViewById(R.id.dialog_left_word)).setText(android.R.string.ok);
		((TextView) dialog.findViewById(R.id.dialog_right_word)).setText(R.string.dialog_cancel);
		dialog.findViewById(R.id.dialog_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must be set before dismiss, because dismiss runs the listener that reads it.
				result = 1;
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.dialog_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				Intent intent = new Intent();
				intent.putExtra("result_facebook_remove_dialog", result);
				// The result code is RESULT_OK on every path, so the caller can tell confirm from
				// cancel only by the extra.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		dialog.setCancelable(true);
		if (!isFinishing()) {
			dialog.show();
		}
	}
}
