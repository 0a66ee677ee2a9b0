/*
 * A sticky service that posts one ongoing notification listing today's events. onCreate registers
 * StateCheckReceiver for reboot, screen-on, boot, time-change and the app's own
 * "action_date_change" broadcast. onStartCommand redraws the notification and sets an RTC alarm
 * for the next local midnight that sends that broadcast. onDestroy undoes all three: the receiver,
 * the alarm and the notification.
 */
package com.privinex.calendar.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.privinex.calendar.R;
import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;

import java.util.Calendar;

/**
 * Keeps an ongoing status-bar notification of today's schedule while the user has it turned on
 * (NotificationPrefUtil type 0, or 1 to show the first event's stamp). StateCheckReceiver, which
 * this service registers itself, asks for a refresh on screen-on, boot and clock changes, and on
 * "action_date_change", which this service arms for the next midnight.
 */
public class StateCheckService extends Service {

    /**
     * A string resource id serves as the notification id. The same value posts the notification
     * and cancels it.
     */
    static final int NOTIFICATION_ID = R.string.settings_notification_schedule_header;

    private StateCheckReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new StateCheckReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_REBOOT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction("action_date_change");
        // Android 13 added the export flag. RECEIVER_NOT_EXPORTED still gets system broadcasts and
        // this app's own, including the alarm's.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // A null intent is how the system restarts a sticky service, so a plain start,
        // "action_set_schedule" and the midnight broadcast all redraw. Any other action changes
        // nothing.
        if (action == null || "action_set_schedule".equals(action) || "action_date_change".equals(action)) {
            showSchedule();
            scheduleDateChange();
        }
        // START_STICKY has the system recreate the service after it is killed, with a null intent.
        return START_STICKY;
    }

    /** Re-arms the midnight date change after each broadcast, as the clock may have moved. */
    void onBroadcastHandled() {
        scheduleDateChange();
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is removed. Cancelling works because
        // dateChangeIntent rebuilds a PendingIntent equal to the armed one.
        unregisterReceiver(receiver);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(dateChangeIntent());
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private PendingIntent dateChangeIntent() {
        Intent i = new Intent("action_date_change");
        // The package restricts the broadcast to this app. Request code 0 with FLAG_UPDATE_CURRENT
        // gives the same PendingIntent each call, so setting the alarm again replaces the earlier
        // one rather than adding another.
        i.setPackage(getPackageName());
        return PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void scheduleDateChange() {
        // RTC doesn't wake the device; if it sleeps past midnight, the broadcast comes when it
        // next wakes.
        Calendar midnight = Calendar.getInstance();
        // Adding a day and zeroing the time gives the next local midnight, e.g. at 23:59 on the
        // 5th it is 00:00 on the 6th.
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC, midnight.getTimeInMillis(), dateChangeIntent());
    }

    private void showSchedule() {
        // Only type 1 uses a stamp as the large icon; other types show text only.
        boolean withStamp = new NotificationPrefUtil(this).getNotificationType() == 1;
        StringBuilder text = new StringBuilder();
        Drawable stamp = null;
        Schedules day = Schedules.getOrCreateDay(this, Calendar.getInstance().getTime());
        for (EventRecord record : day) {
            // Null entries in the day are skipped.
            if (record == null) continue;
            if (text.length() > 0) text.append(" / ");
            if (record.isStartTimeSpecified()) {
                // A start time is shown as H:MM before the title, and events are joined with " /
                // ", e.g. "9:05 Meeting / Lunch".
                text.append(String.format("%d:%02d ", record.getStartCalendar().get(Calendar.HOUR_OF_DAY),
                        record.getStartCalendar().get(Calendar.MINUTE)));
            }
            text.append(record.getTitle());
            Stamp s = record.getStamp();
            // The first event that has a stamp supplies the icon. Custom stamps give their full
            // drawable, built-in ones their thumbnail.
            if (withStamp && stamp == null && s != null) {
                stamp = s.isCustom() ? s.getDrawable(this, false) : s.getThumbnail(false);
            }
        }
        // With no events, the no-schedule message is shown instead of empty text.
        if (text.length() == 0) {
            text.append(getString(R.string.reminder_dialog_no_schedule_today));
        }

        Intent open = IntentFactory.bootIntent(this);
        // A tap opens the boot activity with "src" set to "NOTIFICATION".
        open.putExtra("src", "NOTIFICATION");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // API 21 and later use a separate icon drawable.
        builder.setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.notification_icon_5over : R.drawable.notification_icon);
        builder.setContentTitle(getString(R.string.settings_notification_schedule_header));
        builder.setContentText(text.toString());
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text.toString()));
        // Only a BitmapDrawable can give a bitmap; any other stamp drawable is left out.
        if (stamp instanceof BitmapDrawable) {
            builder.setLargeIcon(((BitmapDrawable) stamp).getBitmap());
        }
        // Ongoing keeps the user from swiping it away; it stays until cancelled in onDestroy.
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = builder.build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
