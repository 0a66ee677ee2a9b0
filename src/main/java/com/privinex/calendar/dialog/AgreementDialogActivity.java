/*
 * Shows a shared agreement dialog through AgreementDialogHelper and turns the user's answer into
 * this activity's result. onCreate loads Settings2 into the inherited settings field before
 * showing the dialog, because the agree callback writes to it. Agreeing records that the dialog
 * was shown and returns RESULT_OK, while disagreeing only finishes.
 */
package com.privinex.calendar.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;

import jp.co.weltalin.android.common.agreement.AgreementCallback;
import jp.co.weltalin.android.common.agreement.AgreementDialogHelper;

public class AgreementDialogActivity extends BaseDialogActivity {
	int resultCode = Activity.RESULT_OK;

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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        settings = Settings2.load(this.getApplicationContext());

        showAgreementDialog();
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

    private void showAgreementDialog(){
		// Skips showing when the activity is already closing, so no dialog attaches to a closing
		// window.
		if (isFinishing()){ return; }

		AgreementDialogHelper.show(this, new AgreementCallback() {
			// 同意しない
			@Override
			public void onDisagree() {
				// No result is set here, so the caller receives the default RESULT_CANCELED.
				finish();
			}

			// 同意する
			@Override
			public void onAgree() {
				Intent i = new Intent();
				setResult(Activity.RESULT_OK, i);

				settings.markAgreementDialogShown(AgreementDialogActivity.this);
				finish();
			}
		});
    }
}
