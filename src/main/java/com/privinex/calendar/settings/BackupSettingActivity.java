/*
 * Settings screen that exports the calendar's backup file by sharing it and restores from a file
 * path typed by the user. onCreate fills the path field from CalendarDatabase and re-checks the
 * file on every edit. onResume sets up the step texts, the export button and the import state.
 * Export sends the backup file through an ACTION_SEND intent. Import asks for confirmation, then
 * passes the path to BackupUtils.restoreFromFile, whose three callback outcomes map to result
 * codes 2, 3 and 4. showImportInfo and showNoImportFile swap the import button's listener and
 * texts depending on whether the file exists.
 */
package com.privinex.calendar.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.util.ViewUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class BackupSettingActivity extends BaseSettingsActivity {
    
    private EditText importPathField = null;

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
    protected int contentViewId() {
	return R.layout.settings_backup;
    }
    
    @Override
    protected void onBeforeFinish() {
	ViewUtil.recycleViewDrawables(findViewById(R.id.settings_backup_root));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	
	// Keeps the soft keyboard hidden when the screen opens, even though the layout contains an
	// EditText.
	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
	super.onCreate(savedInstanceState);
	
	importPathField = (EditText)findViewById(R.id.backup_import_path);
	// The text is set before the watcher is attached, so this initial fill triggers no check;
	// onResume performs it instead.
	importPathField.setText(CalendarDatabase.getImportBackupFilePath(this));
	
	importPathField.addTextChangedListener(new TextWatcher() {
	    
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {

	    	// Runs on every keystroke; an empty field gives an empty path to getExistingFile.
	    	File file = BackupUtils.getExistingFile(getImportPath());
		if(file != null && file.exists()) {
		    showImportInfo();
		} else {
		    showNoImportFile();
		}
	    }
	    
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	    
	    @Override
	    public void afterTextChanged(Editable s) {
	    }
	});

    }
    
    @Override
    protected void onResume() {
	super.onResume();
	final LinearLayout layout = (LinearLayout)findViewById(R.id.filebackup);
	// The file-backup section is hidden on every resume and shown only by tapping step 3.
	layout.setVisibility(View.GONE);
	TextView step1TextView = (TextView)findViewById(R.id.settings_backup_step1);
	TextView step2TextView = (TextView)findViewById(R.id.settings_backup_step2);
	TextView step3TextView = (TextView)findViewById(R.id.settings_backup_step3);
	step3TextView.setTypeface(Typeface.DEFAULT_BOLD);
	TextView step4TextView = (TextView)findViewById(R.id.settings_backup_step4);
	TextView step5TextView = (TextView)findViewById(R.id.settings_backup_step5);
	
	step1TextView.setText(Html.fromHtml(getResources().getString(R.string.settings_backup_step1)));
	step2TextView.setText(Html.fromHtml(getResources().getString(R.string.settings_backup_step2)));
	step3TextView.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			layout.setVisibility(View.VISIBLE);
		}
	});
	step4TextView.setText(Html.fromHtml(getResources().getString(R.string.settings_backup_step4)));
	step5TextView.setText(Html.fromHtml(getResources().getString(R.string.settings_backup_step5)));

	File file = getBackupFile();
	// The listener is chosen at resume time. If the backup file is missing now, the button reports
	// failure code 1 until the next resume, even if the file appears later.
	if( file != null && file.exists() ) {
	    findViewById(R.id.backup_export_button).setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    if(exportBackup()) {
			BackupUtils.showBackupResult(BackupSettingActivity.this, 0);
		    } else {
			BackupUtils.showBackupResult(BackupSettingActivity.this, 1);
		    }
		}
	    });
	} else {
	    findViewById(R.id.backup_export_button).setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    BackupUtils.showBackupResult(BackupSettingActivity.this, 1);
		}
	    });
	}
	
	File file1 = BackupUtils.getExistingFile(getImportPath());
	if(file1 != null && file1.exists()) {
	    showImportInfo();
	} else {
	    showNoImportFile();
	}
    }

    /**
     * バックアップファイルを送信する
     */
    final boolean exportBackup() {
	
	boolean r = false;
	
	File file = getBackupFile();
	
	if( file != null && file.exists() ) {
	    try {
		Intent email = new Intent();
		email.setAction(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.settings_backup_mail_content));
		email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		email.setType("www/unknown");
		email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(email);
		// True only means an app accepted the share intent, not that the file was sent.
		r = true;
	    } catch (ActivityNotFoundException e) {
		e.printStackTrace(); 
	    }
	}

	return r;
	
    }
    
    private File getBackupFile() {
	String filePath = CalendarDatabase.getBackupFilePath(this);
	
	// new File never returns null, so callers' null checks always pass and exists() alone decides.
	return new File(filePath);
    }
    
    /**
     * EditTextから復元するファイルのパスを取得する
     *
     */
    final String getImportPath() {
	
	String rt = "";
	
	// Reads the view again rather than the field; returns an empty string for a missing or empty
	// field, with no trimming.
	final EditText importPathField = (EditText)findViewById(R.id.backup_import_path);

	if(importPathField != null && importPathField.getText() != null
		&& importPathField.getText().toString() != null && importPathField.getText().toString().length() > 0) {
	    rt = importPathField.getText().toString();
	}
	
	return rt;
	
    }
    
    /**
     * 復元ファイルが存在するとき、復元ボタンをアクティブにして復元ファイルの情報を表示する
     *
     */
    final void showImportInfo() {
	
	TextView importTextView = (TextView)findViewById(R.id.backup_import_text);
	
	importTextView.setTextColor(Color.rgb(48, 0, 0));
	
	Date date = BackupUtils.getFileModifiedDate(getImportPath());

	Calendar calendar = Calendar.getInstance();
	calendar.setTime(date);
	
	TextView dateTextView = (TextView)findViewById(R.id.backup_import_date);
	// Formats the date as year/month/day/hour:minute. Calendar months are 0-based, hence the +1,
	// and fields are not zero-padded, so minute 5 shows as "5".
	dateTextView.setText(getResources().getString(R.string.settings_backup_onfile)
		+ calendar.get(Calendar.YEAR) + "/"
		+ (calendar.get(Calendar.MONTH) + 1)	+ "/"
		+ calendar.get(Calendar.DAY_OF_MONTH) + "/"
		+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
		+ calendar.get(Calendar.MINUTE));
	
	findViewById(R.id.backup_import_button).setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		AlertDialog.Builder floatingDialog = new AlertDialog.Builder(BackupSettingActivity.this);
		floatingDialog.setMessage(R.string.backup_restore_confirm);
		floatingDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			// The path is read again when the user confirms, so edits made while the dialog was
			// open are used.
			BackupUtils.restoreFromFile(BackupSettingActivity.this, getImportPath(), new BackupCallback() {
			    
				@Override
				public void onRestored() {
					BackupUtils.showBackupResult(BackupSettingActivity.this, 2);
				}
				
				@Override
				public void onRestoreFailed() {
					BackupUtils.showBackupResult(BackupSettingActivity.this, 3);
				}
				
				@Override
				public void onNoSchedules() {
					BackupUtils.showBackupResult(BackupSettingActivity.this, 4);
				}
			});
		    }
		});
		floatingDialog.setNegativeButton(R.string.no, null);
		// Cancelling with back or an outside tap closes the whole screen, while the No button only
		// dismisses the dialog.
		floatingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
			finish();
		    }
		});
		if(!BackupSettingActivity.this.isFinishing()) floatingDialog.show();
	    }
	});

    }
    
    /**
     * 復元ファイルが存在しないとき、復元ファイルが存在しないことを表示する
     *
     */
    final void showNoImportFile() {
	
	TextView importTextView = (TextView)findViewById(R.id.backup_import_text);
	
	importTextView.setTextColor(Color.rgb(149, 165, 166));
	// Replaces any restore listener set by showImportInfo, so the button only shows a toast until
	// a file exists again.
	findViewById(R.id.backup_import_button).setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    Toast.makeText(BackupSettingActivity.this, getResources().getString(R.string.settings_backup_nofile), Toast.LENGTH_SHORT).show();
	    }
	});
	TextView dateTextView = (TextView)findViewById(R.id.backup_import_date);
	dateTextView.setText(getResources().getString(R.string.settings_backup_nofile));

    }
}
