/*
 * Lets the user confirm and edit an event passed in through intent extras, then saves it to the
 * day schedule for its start time. onCreate reads title, description, beginTime and endTime and
 * builds a custom Dialog with an editable subject and description, stored in the inherited dialog
 * field. The OK button creates the event through EventFactory, saves it with Schedules and reports
 * the outcome in a toast. Every path, including the no button, the back key and dismissal, ends by
 * finishing the activity.
 */
package com.privinex.calendar.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.event.EventFactory;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;

import java.util.Calendar;

@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CalendarImportActivity extends BaseDialogActivity {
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
		   // インテントからのデータ取得
	    Intent intent = getIntent();
	    
	    final String title = intent.getStringExtra("title");
	    final String description = intent.getStringExtra("description");
	    // A missing time extra defaults to 0, the epoch instant, so an intent without beginTime
	    // imports onto that day.
	    final Long beginTime = intent.getLongExtra("beginTime", 0);
	    final Long endTime = intent.getLongExtra("endTime", 0);
	    
        showImportDialog(title,description,beginTime,endTime);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity and reports the key as handled. Every other key returns false
		// and does not reach the superclass handler.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}

    private void showImportDialog(String title ,String desp ,long startDate, long endDate ) {

    	dialog = new Dialog(this);
    	// Window features must be requested on the dialog before its setContentView, or Android
    	// throws.
    	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    	WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	dialog.setContentView(R.layout.dialog_calendarimport);
        
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	final EditText desc = (EditText) dialog.findViewById(R.id.posttext);
    	desc.setText(desp);

	    TextView tvTitle = (TextView)dialog.findViewById(R.id.title);
	    tvTitle.setText(this.getResources().getString(R.string.dialog_title_import));
	    
    	final EditText subject = (EditText) dialog.findViewById(R.id.dialog_subject);
	    subject.setText(title);
    	String sCancel = getResources().getString(android.R.string.no);
    	String sOk = getResources().getString(android.R.string.ok);
    	// The right label shows the platform "no" string and the left label shows "ok". The left
    	// image acts as confirm and the right image as cancel.
    	TextView tvRight = (TextView) dialog
    			.findViewById(R.id.dialog_right_word);
    	tvRight.setText(sCancel);
    	TextView tvLeft = (TextView) dialog.findViewById(R.id.dialog_left_word);
    	tvLeft.setText(sOk);
    	ImageView vLeft = (ImageView) dialog .findViewById(R.id.dialog_left);
    	vLeft.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// The day comes from startDate in the device's default time zone, so the same
    			// instant can fall on different days in different zones.
    			Calendar cal = Calendar.getInstance();
    			cal.setTimeInMillis(startDate);
    			
    			try {
	    			Schedules sched = Schedules.getOrCreateDay(CalendarImportActivity.this, cal.getTime());
					// Subject and description are read from the edit fields at tap time, so the
					// user's edits replace the values from the extras.
					EventRecord record = 
						EventFactory.createEventForDay(
						  CalendarImportActivity.this,
	    		           subject.getText().toString(),
		    		      desc.getText().toString(),
	    		      startDate, endDate);
    			// A null record and a false save both give the failure toast. Only a successful
    			// save logs EVENT_CALENDAR_IMPORT.
    			if (record == null || sched.saveSchedule(CalendarImportActivity.this, record, false) == false) {
	    			Toast.makeText(
	    					CalendarImportActivity.this,
	    					getString(R.string.selene_dialog_check_ng),
	    					Toast.LENGTH_LONG).show();
    			} else {
    				FlurryWrapper.logEvent("EVENT_CALENDAR_IMPORT");

	    			Toast.makeText(
	    					CalendarImportActivity.this,
	    					getString(R.string.selene_dialog_check_ok),
	    					Toast.LENGTH_LONG).show();
    			}
    			} catch (Exception e) {
	    			// An exception from the day lookup, from event creation or from saving shows
	    			// the same failure toast as a rejected save.
	    			Toast.makeText(
	    					CalendarImportActivity.this,
	    					getString(R.string.selene_dialog_check_ng),
	    					Toast.LENGTH_LONG).show();
    			}
    			// Runs after every outcome, so the screen closes whether or not the event was
    			// saved.
    			finish();
    		}
    	});
    	ImageView vRight = (ImageView) dialog.findViewById(R.id.dialog_right);
    	vRight.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			CalendarImportActivity.this.finish();
    		}
    	});
    	// Dismissing the dialog by any means also closes the hosting activity.
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogI) {
				finish();
			}
    	});
    	// With cancelling disabled, the back key does not dismiss the dialog by itself. The key
    	// listener below finishes the activity instead.
    	dialog.setCancelable(false);
    	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					CalendarImportActivity.this.finish();
					break;
				default:
					break;
				}
				return ret;
			}
    	});
	    if (isFinishing() == false) {
	    	if (dialog != null) {
	    		dialog.show();
	    	}
	    }
    }
}
