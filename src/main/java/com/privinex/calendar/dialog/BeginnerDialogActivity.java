/*
 * Shows the beginner guide layout with three buttons. The left button stores
 * EDITOR_KEY_NAME_COPY_FLG as true in AppPrefs, logs an event and returns RESULT_OK. The right and
 * close buttons log the same "after" event and finish without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.privinex.calendar.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.AppPrefs;

public class BeginnerDialogActivity extends Activity {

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because window features cannot be changed once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_beginner_guide);
		Button btLeft = (Button) findViewById(R.id.dialog_left);
		btLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppPrefs prefs = new AppPrefs(BeginnerDialogActivity.this);
				prefs.putBoolean2("EDITOR_KEY_NAME_COPY_FLG", true);
				FlurryWrapper.logEvent("EDITOR_KEY_NAME_COPY_FLG_OK");
				// Set before finish so that the result reaches the caller.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		Button btm = (Button)this.findViewById(R.id.dialog_right);
		btm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				FlurryWrapper
						.logEvent("EDITOR_KEY_NAME_COPY_FLG_AFTER");
				finish();
			}
		});
		

		Button btClose = (Button)this.findViewById(R.id.close_button);
		btClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				FlurryWrapper
						.logEvent("EDITOR_KEY_NAME_COPY_FLG_AFTER");
				finish();
			}
		});
	}
}
