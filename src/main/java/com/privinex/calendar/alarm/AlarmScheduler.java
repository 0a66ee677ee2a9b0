/*
 * Schedules and cancels one-shot wake-up alarms that broadcast to AlarmReceiver, keyed by event
 * id. Each schedule call builds a broadcast PendingIntent carrying the text extras, the width and
 * the id, then hands it to AlarmManager with RTC_WAKEUP at the date's epoch milliseconds.
 * Cancelling rebuilds a PendingIntent with the same id so that AlarmManager can match and drop the
 * earlier one.
 */
package com.privinex.calendar.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class AlarmScheduler {
    /**
     * Used both to reach AlarmManager and as the package context for the AlarmReceiver intent.
     */
    private Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    public void scheduleAlarm(int eventId, Date date, String message, int alarmWidth) {

        // date must be non-null; the time is wall-clock milliseconds, and RTC_WAKEUP wakes the
        // device when it is reached.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, date.getTime(),
                createPendingIntent(eventId, null, null, message, null, alarmWidth));
    }

    public void scheduleAlarmWithTitle(int eventId, Date date, String title, String message, int alarmWidth) {

        getAlarmManager().set(AlarmManager.RTC_WAKEUP, date.getTime(),
                createPendingIntent(eventId, null, title, message, null, alarmWidth));
    }

    public void cancelAlarm(int eventId) {
        // The match ignores extras, so the empty extras here still find the scheduled alarm,
        // though FLAG_UPDATE_CURRENT overwrites its extras before the cancel.
        getAlarmManager().cancel(createPendingIntent(eventId, null, null, null, null, 0));
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent createPendingIntent(int eventId, String ticker,
            String title, String message, String summaryMessage, int alarmWidth) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (message != null) {
            intent.putExtra("message", message);
        }
        if (message != null) {
            intent.putExtra("summary_message", summaryMessage);
        }
        if (ticker != null) {
            intent.putExtra("ticker", ticker);
        }
        if (title != null) {
            intent.putExtra("title", title);
        }

        // Width and id are always set, so the receiver gets them even when every text extra was
        // null (cancel passes width 0).
        intent.putExtra("alarm_width", alarmWidth);
        intent.putExtra("schedule_id", eventId);
        // eventId as the request code gives each event its own PendingIntent. Two schedules with
        // the same eventId share one; FLAG_UPDATE_CURRENT gives it this call's extras.
        return PendingIntent.getBroadcast(context, eventId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
