/*
 * Sets and cancels two reminder alarms in AlarmManager. Both broadcast to ReminderAlarmReceiver at
 * an RTC_WAKEUP wall-clock time. The main alarm uses request code 0 with EXTRA_ALARM_TYPE_KEY 0,
 * and the sub alarm uses code 1 with type 1, so each has its own PendingIntent and rescheduling
 * one leaves the other in place. cancelAlarm removes only the main alarm.
 */
package com.privinex.calendar.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Reminder用アラームを作成してAlarmManagerに投入するクラスです
 */
public class ReminderAlarmScheduler {

	/**
	 * 通常アラーム
	 */
	public static void scheduleMainAlarm(Context context, Calendar calendar) {
        // AlarmManagerに設定する際にPendingIntentに設定
        PendingIntent alarmSender = createAlarmIntent(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Any earlier main alarm is cancelled before the new time is set, so calling this again
        // reschedules instead of adding a second alarm.
        am.cancel(alarmSender);
        am.set(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                alarmSender);
	}

	/**
	 * アラームを解除します
	 */
	public static void cancelAlarm(Context context) {
        PendingIntent alarmSender = createAlarmIntent(context);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmSender);
	}

	/**
	 * Builds the main alarm's PendingIntent. FLAG_UPDATE_CURRENT keeps one PendingIntent for
	 * request code 0 and refreshes its extras, so scheduleMainAlarm and cancelAlarm address the
	 * same alarm.
	 */
	private static PendingIntent createAlarmIntent(Context context) {
		Intent intent = new Intent(context, ReminderAlarmReceiver.class);
		intent.putExtra("EXTRA_ALARM_TYPE_KEY", 0);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 種別1のアラーム
	 */
	public static void scheduleSubAlarm(Context context, Calendar calendar) {
        Intent intent = new Intent(context, ReminderAlarmReceiver.class);
        intent.putExtra("EXTRA_ALARM_TYPE_KEY", 1);
        // Request code 1 keeps this PendingIntent apart from the main alarm's, even though both
        // target the same receiver.
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmSender);
        am.set(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                alarmSender);
	}
}
