/*
 * Builds explicit Intents that open the app's screens. Each method makes a fresh Intent, sets its
 * target activity class and, in a few cases, adds extras; callers start or wrap the result
 * themselves. Only mainIntent reads settings and sets task flags, so it is the one to use when the
 * main calendar must come back as the root of a new task.
 */
package com.privinex.calendar.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.privinex.calendar.BackupDialogActivity;
import com.privinex.calendar.BootActivity;
import com.privinex.calendar.BootLockActivity;
import com.privinex.calendar.MainActivity;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.alarm.NotificationRecommendActivity;
import com.privinex.calendar.dialog.AgreementDialogActivity;
import com.privinex.calendar.dialog.HolidayEventDialogActivity;
import com.privinex.calendar.dialog.HolidayEventDialogFirstActivity;
import com.privinex.calendar.dialog.UpdateDialogActivity;
import com.privinex.calendar.reminder.ReminderListActivity;
import com.privinex.calendar.settings.HolidayEventSettingActivity;
import com.privinex.calendar.settings.WidgetSettingActivity;
import com.privinex.calendar.weather.CalendarWeatherRecommendActivity;
import com.privinex.calendar.widget.CalendarWidgetRecommendActivity;

public class IntentFactory {
	
	public static Intent holidayEventDialogIntent(Context context){
		Intent intent = new Intent();
		intent.setClass(context, HolidayEventDialogActivity.class);
		return intent;
	}

	public static Intent holidayEventDialogFirstIntent(Context context){
		Intent intent = new Intent();
		intent.setClass(context, HolidayEventDialogFirstActivity.class);
		return intent;
	}

	public static Intent holidayEventSettingIntent(Context context){
		Intent intent = new Intent();
		intent.setClass(context, HolidayEventSettingActivity.class);
		return intent;
	}
	
	public static Intent calendarWidgetRecommendIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CalendarWidgetRecommendActivity.class);
		return intent;
	}

	public static Intent calendarWeatherRecommendIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CalendarWeatherRecommendActivity.class);
		return intent;
	}
	
	public static Intent bootLockIntent(Context context){
		Intent intent = new Intent();
		intent.setClass(context, BootLockActivity.class);
		return intent;
	}
	
	/**
	 * Loads Settings2 on each call, so a changed initial calendar type applies to the next intent
	 * built.
	 */
	public static Intent mainIntent(Context context) {
		Intent intent = new Intent();
		Settings2 settings = Settings2.load(context);
		// Only types 0 and 1 add the activate_type extra, carrying that same value; any other
		// type, say 2, leaves the extra out.
		switch (settings.getInitialCalendarType()) {
		case 0:
			intent.putExtra("activate_type", 0);
			break;
		case 1:
			intent.putExtra("activate_type", 1);
			break;
		}
		// On API 11 and later NEW_TASK plus CLEAR_TASK drops the existing task so MainActivity
		// becomes its new root; CLEAR_TASK does not exist below 11, where CLEAR_TOP only removes
		// activities above an existing MainActivity.
		if (Build.VERSION.SDK_INT >= 11) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		intent.setClass(context, MainActivity.class);
		return intent;
	}
	
	/**
	 * Unlike mainIntent, always puts the given activateType, ignores settings and sets no flags.
	 */
	public static Intent mainIntentWithActivateType(Context context, int activateType) {
		Intent intent = new Intent();
		intent.putExtra("activate_type", activateType);
		intent.setClass(context, MainActivity.class);
		return intent;
	}
	
	public static Intent bootIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BootActivity.class);
		return intent;
	}
	
	public static Intent widgetSettingIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, WidgetSettingActivity.class);
		return intent;
	}

	public static Intent reminderListIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ReminderListActivity.class);
		return intent;
	}

	public static Intent sdCardDialogIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SDCardDialogActivity.class);
		return intent;
	}

	/**
	 * Passes the previous version number under the extra key oldVersion.
	 */
	public static Intent updateDialogIntent(Context context,int oldVersion) {
		Intent intent = new Intent();
		intent.putExtra("oldVersion", oldVersion);
		intent.setClass(context, UpdateDialogActivity.class);
		return intent;
	}

	/**
	 * Uri is Parcelable, so it can travel as an extra under the key uri.
	 */
	public static Intent backupDialogIntent(Context context, Uri uri) {
		Intent intent = new Intent();
		intent.putExtra("uri", uri);
		intent.setClass(context, BackupDialogActivity.class);
		return intent;
	}

	public static Intent notificationRecommendIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, NotificationRecommendActivity.class);
		return intent;
	}

	public static Intent agreementDialogIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AgreementDialogActivity.class);
		return intent;
	}

}
