/*
 * Shows one store-recommendation dialog for the whole life of the activity. onCreate reads
 * appStatus from the "appStatus" extra, or from defaultAppStatus() when the extra is missing, and
 * then builds a full-screen dialog with no title. The status picks the message, the button label,
 * the image and the package whose store page is opened. The image and the centre button share one
 * listener that opens that page, logs an event and closes the dialog. Every dismissal finishes the
 * activity, and the analytics session runs from onStart to onStop.
 */
package com.privinex.calendar.connect;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.dialog.BaseDialogActivity;

/**
 * Recommends installing (appStatus 0) or updating (appStatus 1) Selene; the image and the button
 * open its store page. appStatus 2 is the launcher (Homee), see HomeeRecommendDialogActivity.
 */
public class SeleneDialogActivity extends BaseDialogActivity {

	/**
	 * Set once in onCreate before the dialog is built; any value other than 1 or 2 gets the
	 * install texts.
	 */
	protected int appStatus;

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with endSession in onStop, so the view and market events fall inside one
		// analytics session.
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
		// Must be read before showRecommendDialog, which branches on it throughout.
		appStatus = getIntent().getIntExtra("appStatus", defaultAppStatus());
		showRecommendDialog();
	}

	/**
	 * A subclass can override this to change the status used when the intent carries no
	 * "appStatus" extra.
	 */
	protected int defaultAppStatus() {
		return 0;
	}

	private void showRecommendDialog() {
		final boolean homee = appStatus == 2;
		final String packageName = homee ? PackageNames.launcherPackage : PackageNames.selenePackage;
		FlurryWrapper.logEvent(homee ? "EVENT_DIALOG_HOMEE_VIEW" : "EVENT_DIALOG_SELENE_VIEW");
		dialog = new Dialog(this);
		// Window features must be requested before setContentView below; requesting one after
		// content is added throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_install_chatee);
		// Without a transparent window background, the dialog's default frame would show around
		// the layout's own shape.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		TextView word = (TextView) dialog.findViewById(R.id.dialog_word);
		if (homee) {
			message.setText(getString(R.string.app_text_homee));
		} else if (appStatus == 1) {
			message.setText(getString(R.string.selene_dialog_update_msg));
		} else {
			message.setText(getString(R.string.selene_dialog_msg));
		}
		// Only status 1 takes the update label, so status 2 gets the same button text as status 0.
		word.setText(getString(appStatus == 1 ? R.string.update_btn_label : R.string.selene_dialog_btn));
		ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
		image.setImageResource(homee ? R.drawable.homee : R.drawable.selene);

		View.OnClickListener toMarket = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent goMarketIntent = new Intent(Intent.ACTION_VIEW);
					goMarketIntent.setData(Uri.parse("market://details?id=" + packageName + "&referrer=petacal_setting"));
					startActivity(goMarketIntent);
					FlurryWrapper.logEvent(homee ? "EVENT_DIALOG_HOMEE_MARKET" : "EVENT_DIALOG_SELENE_MARKET");
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				if (dialog.isShowing())
					dialog.dismiss();
			}
		};
		image.setOnClickListener(toMarket);
		dialog.findViewById(R.id.dialog_center).setOnClickListener(toMarket);
		dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Dismissal comes from a market tap, the close button, or a back or outside cancel
				// (the dialog is cancelable), and each of them ends the activity here.
				finish();
			}
		});
		dialog.setCancelable(true);
		// Showing a dialog for an activity that is already finishing can throw, so it is skipped
		// in that case.
		if (!isFinishing()) {
			dialog.show();
		}
	}
}
