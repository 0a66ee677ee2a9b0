package com.privinex.calendar.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;

/**
 * Tells the user once after an update that the app has a new version (BootActivity starts it when
 * the stored version code is older, extra "oldVersion"). Any close finishes it; the caller goes on
 * whatever the result.
 */
public class UpdateDialogActivity extends BaseDialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int oldVersion = getIntent().getIntExtra("oldVersion", 0);
		FlurryWrapper.logEvent("EVENT_DIALOG_UPDATE_VIEW");

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_notitle_single);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			// the message then shows no version
		}
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(
				getString(R.string.update_dialog_msg, versionName, oldVersion));
		((TextView) dialog.findViewById(R.id.dialog_word)).setText(android.R.string.ok);
		dialog.findViewById(R.id.dialog_center).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				setResult(RESULT_OK);
				finish();
			}
		});
		dialog.setCancelable(true);
		if (!isFinishing()) {
			dialog.show();
		}
	}
}
