/*
 * Builds a banner dialog in code and routes the user's choice to the caller's PromotionCallback,
 * whose methods run on the UI thread after a button or back press.
 */
package com.privinex.calendar.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.cf.common.android.Drawables;
import com.cf.common.android.MessageIds;

/**
 * Shows the browser app's banner with an accept and a decline button. Declining, or backing out of
 * the dialog, reports onDeclined.
 */
public class YBrowserPromotion {

	public static void showPromotionDialog(Activity activity, final PromotionCallback callback) {
		ImageView banner = new ImageView(activity);
		banner.setImageResource(Drawables.ybrowser);
		// Lets the image keep its aspect ratio when the dialog width scales it.
		banner.setAdjustViewBounds(true);
		new AlertDialog.Builder(activity)
				.setView(banner)
				.setPositiveButton(MessageIds.reco_app_dialog_btn1_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onAccepted();
					}
				})
				.setNegativeButton(MessageIds.reco_app_dialog_btn2_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onDeclined();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// The back key cancels rather than clicks, so without this listener the
					// callback would hear nothing.
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onDeclined();
					}
				})
				.show();
	}
}
