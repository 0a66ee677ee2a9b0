/*
 * Dialog-only screen with two contact paths: the feedback page or an inquiry. onCreate builds an
 * untitled AlertDialog around a custom view whose domain field copies its text to the clipboard
 * when touched. onResume shows the dialog, and onPause, onStop and onDestroy dismiss it. The guard
 * checks in the helpers make these repeated calls harmless. Each button and a cancel all finish
 * the activity.
 */
package com.privinex.calendar.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;
import android.content.DialogInterface;

import com.privinex.calendar.AutoLockActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.util.FeedbackHelper;

public class SettingsContactConfirmDialogActivity extends AutoLockActivity {

	EditText domainField;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Removes the window title so that only the dialog shows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(R.string.app_name);
        dialog.setIcon(R.drawable.ic_launcher);
		
		View root = LayoutInflater.from(this).inflate(R.layout.settings_contact_confirm_dialog,null);
		domainField = (EditText)root.findViewById(R.id.settings_contact_domain);
		domainField.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Copies on the finger lift only, so one tap copies once. Returning false lets the
				// EditText still handle the touch itself.
				if(event.getAction()== MotionEvent.ACTION_UP){
					String copyStr = domainField.getText().toString();
					//クリップボードの取得とコピー
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			        cm.setText(copyStr);
			        Toast.makeText(SettingsContactConfirmDialogActivity.this, 
			        		"クリップボードにコピーしました", Toast.LENGTH_SHORT).show();
			       
				}
				return false;
			}
		});
		dialog.setView(root);
		
		// Back or a tap outside cancels the dialog, and this ends the activity so no empty screen
		// is left.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				
			}
		});
		
		// The first button opens the feedback page and the second sends a settings-type inquiry;
		// both then finish the activity.
		dialog.setButton(getString(R.string.settings_contact_title),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				FeedbackHelper.openFeedbackPage(SettingsContactConfirmDialogActivity.this);
				finish();
			}
		});
		
		dialog.setButton2(getString(R.string.settings_inquery_title),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				FeedbackHelper.sendInquiry(SettingsContactConfirmDialogActivity.this,FeedbackHelper.INQUIRY_TYPE_SETTINGS);
				finish();
			}
		});
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Shows the dialog each time the activity returns to the front, because onPause dismisses
		// it.
		showDialog();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		dismissDialog();
	}
	
	
	@Override
	protected void onStop(){
		super.onStop();
		dismissDialog();
	}
	
	@Override
	protected void onDestroy(){
		// Dismissing here before dropping the reference keeps the dialog from staying attached to
		// a destroyed activity; the helpers then see null.
		super.onDestroy();
		dismissDialog();
		dialog = null;
		
	}
	
	/**
	 * Built in onCreate and set to null in onDestroy; both helpers check for null and for the
	 * showing state before acting.
	 */
	AlertDialog dialog = null;
	private void dismissDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	private void showDialog(){
		if(dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}
	
	
}
