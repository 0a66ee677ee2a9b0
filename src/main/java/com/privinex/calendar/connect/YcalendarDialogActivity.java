/*
 * Dialog-style activity that promotes installing the calendar app. It logs a view event, shows an
 * image with a message, and opens the store page for that package when the image or the center
 * button is tapped. The close button or back key only dismisses the dialog, and any dismissal
 * finishes the activity. Analytics sessions follow onStart and onStop.
 */
package com.privinex.calendar.connect;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.dialog.BaseDialogActivity;

/** カレンダーアプリのインストールを案内するダイアログを表示するActivity */
public class YcalendarDialogActivity extends BaseDialogActivity
{
	int resultCode= -1;

	@Override
	protected void onStart()
	{
		super.onStart();
		// The session opens after super.onStart and closes in onStop, once per visible period.
		FlurryWrapper.startSession(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryWrapper.endSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showYcalendarDialog();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	private void showYcalendarDialog() {
		FlurryWrapper.logEvent("EVENT_DIALOG_YCALENDAR_VIEW");
		// Kept in the dialog field, which the click handlers read when tapped rather than at
		// creation.
		dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The message, button word and image of this layout are set below for the calendar app.
		dialog.setContentView(R.layout.dialog_install_chatee);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
		TextView dialog_word = (TextView) dialog.findViewById(R.id.dialog_word);
		dialog_message.setText(this.getString(R.string.ycalendar_dialog_msg));
		dialog_word.setText(this.getString(R.string.selene_dialog_btn));

		ImageView dialog_image = (ImageView) dialog.findViewById(R.id.dialog_image);

	    Drawable dialog_drawable = getResources().getDrawable(R.drawable.app_install_dialog_ad_ycalendar);
		dialog_image.setImageDrawable(dialog_drawable);
		dialog_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ストアの詳細画面を開く
				try{
					Intent goMarketIntent = new Intent(Intent.ACTION_VIEW);
					// Store details target for the calendar package with a referrer tag, identical
					// to the center button's.
					goMarketIntent.setData(Uri.parse("market://details?id=jp.co.weltalin.android.ycalendar&referrer=petacal_setting"));
					startActivity(goMarketIntent);
					// Logged only after startActivity returns; with no store app, the exception is
					// caught, nothing is logged, and the dialog still closes.
					FlurryWrapper.logEvent("EVENT_DIALOG_YCALENDAR_MARKET");
				}catch(ActivityNotFoundException e){
					e.printStackTrace();
				}
				if( dialog.isShowing() )
					dialog.dismiss();
			}
		});

		// Centering is set in code, overriding the layout's gravity for the message.
		dialog_message.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView dialog_center = (ImageView) dialog.findViewById(R.id.dialog_center);

		dialog_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ストアの詳細画面を開く
				try{
					Intent goMarketIntent = new Intent(Intent.ACTION_VIEW);
					goMarketIntent.setData(Uri.parse("market://details?id=jp.co.weltalin.android.ycalendar&referrer=petacal_setting"));
					startActivity(goMarketIntent);
					FlurryWrapper.logEvent("EVENT_DIALOG_YCALENDAR_MARKET");
				}catch(ActivityNotFoundException e){
					e.printStackTrace();
				}
				if( dialog.isShowing() )
					dialog.dismiss();
			}
		});
		// The close button dismisses without opening the store or logging.
		ImageView closeImageView = (ImageView)dialog.findViewById(R.id.close_button);
		closeImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if( dialog.isShowing() )
					dialog.dismiss();
			}
		});

		// Every dismissal, including the back-key cancel allowed below, finishes the activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		dialog.setCancelable(true);

		// Skips show when the activity is already finishing, which avoids a window-token failure.
		if (!this.isFinishing()) {
			dialog.show();
		}
	}
}
