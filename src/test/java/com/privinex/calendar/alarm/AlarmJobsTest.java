/*
 * Robolectric tests of the alarm jobs. Events are saved through Schedules, the alarms are read
 * back from ShadowAlarmManager and fired, and the test follows the posted notification to the
 * screen its tap opens. The tests tell alarm kinds apart by the alarm_width extra, for example -1
 * for event alarms, -3 for the daily chain, -5 for the photo notice and -9 for the birthday
 * appeal. The device boot path is replayed by calling the receiver and then the service directly,
 * and setUp clears the static database and schedule cache before every test.
 */
package com.privinex.calendar.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.privinex.calendar.BootActivity;
import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.images.PhotoReceiver;
import com.privinex.calendar.images.PhotoSettingActivity;
import com.privinex.calendar.reminder.ReminderListActivity;
import com.privinex.calendar.settings.BirthdaySettingActivity;
import com.privinex.calendar.stamp.Stamp;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    private Application app;

    @Before
    public void setUp() {
        // The database and the schedule cache are static, so they are reset here to keep events
        // saved by earlier tests out of each test.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        app = RuntimeEnvironment.getApplication();
    }

    /** Saves an event on the day of {@code day} at the given start time and returns its id. */
    private long addEvent(Calendar day, String title, boolean reminder) {
        Schedules schedules = Schedules.getOrCreateDay(app, day.getTime());
        EventRecord event = new EventRecord();
        event.setTitle(title);
        // Every saved event is given the default stamp.
        event.setStamp(Stamp.getDefaultStamp(app, app.getResources()));
        event.setStartDate(day);
        event.setStartTime(day.get(Calendar.HOUR_OF_DAY), day.get(Calendar.MINUTE));
        event.setReminder(reminder);
        // addSchedule returns a slot in the day's list. The event id is read from the record
        // stored in that slot.
        int slot = schedules.addSchedule(app, event, 0);
        return schedules.getSchedule(slot).getEventId();
    }

    private ShadowAlarmManager alarms() {
        // The alarm manager shadow holds every alarm the app has set, and it can fire them.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void eventAlarmPostsItsNotificationWhichOpensBoot() throws Exception {
        Calendar start = Calendar.getInstance();
        // The start is placed getAlarmMilliseconds() after now.
        start.setTimeInMillis(start.getTimeInMillis() + Settings2.load(app).getAlarmMilliseconds());
        long id = addEvent(start, "Dentist", true);
        // The kind -1 marks this as an event alarm, the same value that the boot test looks for.
        new AlarmScheduler(app).scheduleAlarm((int) id, new Date(), "10:00 Dentist", -1);

        // Firing sends the alarm's PendingIntent. Idling the looper then lets the receiver post
        // the notification.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Alarm notifications are posted under the id R.string.app_name.
        Notification notification = shadowOf(nm).getNotification(R.string.app_name);
        assertNotNull(notification);
        assertEquals("10:00 Dentist", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notification.contentIntent.send();
        assertEquals(BootActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyDigestOpensTheReminderListWithTheDaysEvents() {
        Settings2.load(app).setReminderType(app, 1);
        addEvent(Calendar.getInstance(), "Lunch with Aki", false);

        // The receiver is called directly with alarm_width -4, and with reminder type 1 the days'
        // events are listed.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("alarm_width", -4));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderListActivity.class.getName(), started.getComponent().getClassName());
        ReminderListActivity list = Robolectric.buildActivity(ReminderListActivity.class, started).setup().get();
        ListView events = (ListView) list.findViewById(R.id.dialog_list);
        // Position 0 is the list header.
        TextView title = (TextView) events.getAdapter().getView(1, null, events)
                .findViewById(R.id.schedule_recommend_list_title);
        assertEquals("Lunch with Aki", title.getText().toString());
    }

    /**
     * Only the hour and minute are set, and seconds keep their current value. For example,
     * daysAhead(1, 10, 0) gives tomorrow at 10:00.
     */
    private static Calendar daysAhead(int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        return day;
    }

    /** The device boots: the receiver starts the service that re-arms every alarm. */
    private void boot() {
        new AlarmReSetReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmReSetService.class.getName(), service.getComponent().getClassName());
        // onHandleIntent runs on the calling thread, so every alarm has been re-armed when boot()
        // returns.
        Robolectric.buildService(AlarmReSetService.class, service).create().get().onHandleIntent(service);
    }

    @Test
    public void bootReArmsEventAlarmsAndTheDailyChain() {
        long id = addEvent(daysAhead(1, 10, 0), "Train", true);

        boot();

        boolean eventAlarm = false, chain = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // |= keeps a match once any alarm has produced it.
            eventAlarm |= fired.getIntExtra("alarm_width", 0) == -1 && fired.getIntExtra("schedule_id", 0) == (int) id;
            chain |= fired.getIntExtra("alarm_width", 0) == -3;
        }
        assertTrue(eventAlarm);
        assertTrue(chain);
    }

    /** Starts BootActivity with the intent, answering every asked screen OK; the screen it goes on to without asking. */
    private static Intent startAnsweringOk(Intent launch) {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = null;
        // Screens opened for a result are answered OK and the looper is idled. A screen started
        // without a result is kept, and if there are several, the last one wins. Returns null when
        // the queue holds none.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(boot).getNextStartedActivityForResult()) != null; ) {
            if (started.requestCode >= 0) {
                shadowOf(boot).receiveResult(started.intent, Activity.RESULT_OK, null);
                shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            } else {
                next = started.intent;
            }
        }
        return next;
    }

    @Test
    public void birthdayAppealOfTheFirstStartOpensTheBirthdaySettings() throws Exception {
        LocalServer.start();
        Locale saved = Locale.getDefault();
        // The locale is JVM-wide, so Japan applies only to the start inside try and is restored in
        // finally.
        Locale.setDefault(Locale.JAPAN);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BootActivity.class);
            // The first start's dialogs are answered OK until it goes on to the month.
            startAnsweringOk(launch);
        } finally {
            Locale.setDefault(saved);
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Only the alarms with width -9 are fired. Any others set during the start are left
            // alone.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_width", 0) == -9) {
                alarms().fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The queue is emptied so that the next started activity is the one opened by the
        // notification's tap.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(nm).getNotification(R.string.app_name).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BirthdaySettingActivity.class.getName(), opened.getComponent().getClassName());
        // Building the settings screen from the tapped intent must not throw.
        Robolectric.buildActivity(BirthdaySettingActivity.class, opened).setup();
    }

    /** The photo notice (PhotoReceiver's alarm) is tapped: the start hands its activate_type 1 on to the calendar. */
    @Test
    public void photoNoticeTapStartsTheCalendarWithActivateTypeOne() throws Exception {
        LocalServer.start();
        // The photo notice is scheduled with id -3 and kind -5.
        new AlarmScheduler(app).scheduleAlarm(-3, new Date(), app.getString(R.string.photo_notification_title), -5);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name).contentIntent.send();
        Settings2.load(app).markAgreementDialogShown(app);
        // The screen opened by the tap is used as the launch intent for the start.
        Intent main = startAnsweringOk(shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("activate_type", 0));
    }

    /** A repeating schedule's time edit writes each occurrence back under its id (ScheduleForm.updateRepeatSchedules). */
    @Test
    public void editedRepeatTimeFiresWithTheNewText() throws Exception {
        // Listeners left over from earlier tests are removed, and then a MainActivity is set up
        // before the edit.
        Schedules.clearListeners();
        Robolectric.buildActivity(MainActivity.class).setup();
        Calendar lesson = daysAhead(1, 10, 15);
        long id = addEvent(lesson, "Piano lesson", true);
        Schedules day = Schedules.getOrCreateDay(app, lesson.getTime());
        // The day cache is fresh, so slot 0 holds the only schedule of that day.
        EventRecord edited = day.getSchedule(0);
        edited.setStartTime(16, 40);
        day.replaceSchedule(app, edited);

        // Every alarm that carries the schedule's id is fired. The notification must show the
        // edited time 16:40 and not 10:15.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("schedule_id", 0) == (int) id) {
                alarms().fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name);
        assertEquals("16:40 Piano lesson", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** After an upgrade with 20 schedules and photos off, the photo notice is armed beside every schedule's alarm. */
    @Test
    public void photoNoticeAfterAnUpgradeKeepsTheScheduleAlarms() {
        Set<Integer> ids = new HashSet<Integer>();
        for (int i = 1; i <= 20; i++) {
            // Twenty events at 10:00, one on each of the next twenty days. Every id goes into the
            // expected set.
            ids.add((int) addEvent(daysAhead(i, 10, 0), "Class " + i, true));
        }
        PhotoSettingActivity.setPhotoSettingOn(app, false);
        boot();

        // PACKAGE_REPLACED carries the app's own package in a package: URI, which is what an
        // upgrade of this app sends.
        new PhotoReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));

        Set<Integer> armed = new HashSet<Integer>();
        boolean photoNotice = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getIntExtra("alarm_width", 0) == -1) armed.add(fired.getIntExtra("schedule_id", 0));
            photoNotice |= fired.getIntExtra("alarm_width", 0) == -5;
        }
        assertTrue(photoNotice);
        // Set equality requires every event id to be armed and no extra event id to appear.
        assertEquals(ids, armed);
    }
}
