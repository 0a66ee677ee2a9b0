/*
 * Robolectric tests that drive the calendar-sync and alarm settings screens through their buttons
 * and dialogs, then read the results back through Schedules, Settings2, the shadowed AlarmManager
 * and the posted notification. A fake provider registered under the CalendarContract authority
 * serves rows from two static lists, which each test fills before the app queries them. Before
 * each test, the database, the schedule cache and those lists are reset. Helpers open screens the
 * way the app opens them. After a confirmation, the helpers poll until the worker threads have
 * closed the progress dialog.
 */
package com.privinex.calendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.alarm.AlarmReceiver;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Device calendar sync (J9) and alarm lead time and sound (J7), read back by the month and the alarms. */
@RunWith(RobolectricTestRunner.class)
public class SyncAndAlarmSettingsTest {
    /**
     * One application instance shared by every helper to start activities, load settings and reach
     * the system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's calendar provider: calendars and event instances, as CalendarContract names them. */
    public static class DeviceCalendars extends ContentProvider {
        /**
         * Rows in CALENDAR_COLUMNS order; static so a test can fill them before the provider is
         * queried, and cleared in freshDatabase.
         */
        static final List<Object[]> calendars = new ArrayList<Object[]>();
        /**
         * Rows in INSTANCE_COLUMNS order; query casts index 0 (calendar id), 4 (begin) and 5 (end)
         * to Long, so those must be boxed longs.
         */
        static final List<Object[]> instances = new ArrayList<Object[]>();
        static final String[] CALENDAR_COLUMNS = { "_id", "account_name", "calendar_displayName", "ownerAccount",
                "calendar_access_level", "sync_events" };
        static final String[] INSTANCE_COLUMNS = { "calendar_id", "event_id", "title", "description", "begin", "end",
                "allDay", "rrule" };

        @Override public boolean onCreate() { return true; }

        /**
         * Dispatches on the first path segment only: "calendars" returns every calendar row, and
         * any other URI is read as an instances URI with the range in segments 2 and 3.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPathSegments().get(0).equals("calendars")) {
                return rows(CALENDAR_COLUMNS, calendars, projection);
            }
            // instances/when/<begin>/<end>, selection "calendar_id=<id>": the instances that overlap the range
            long begin = Long.parseLong(uri.getPathSegments().get(2));
            long end = Long.parseLong(uri.getPathSegments().get(3));
            // Takes the text after the first '=' as the calendar id, so "calendar_id=1" gives 1; a
            // selection with more clauses would not parse.
            long calendar = Long.parseLong(selection.substring(selection.indexOf('=') + 1).trim());
            List<Object[]> hits = new ArrayList<Object[]>();
            for (Object[] row : instances) {
                // Keeps an instance only if it starts before the range end and ends after the
                // range start. For example, an instance ending at 11:00 is left out of a range
                // that begins at 11:00.
                if ((Long) row[0] == calendar && (Long) row[4] < end && (Long) row[5] > begin) hits.add(row);
            }
            return rows(INSTANCE_COLUMNS, hits, projection);
        }

        /**
         * Copies each row into projection order by finding each projected name's index in columns;
         * every projected name must appear in columns, since indexOf returns -1 otherwise and the
         * array access throws.
         */
        private static Cursor rows(String[] columns, List<Object[]> rows, String[] projection) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] out = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    out[i] = row[java.util.Arrays.asList(columns).indexOf(projection[i])];
                }
                c.addRow(out);
            }
            return c;
        }

        /**
         * Writes are accepted and ignored, returning null or zero rows changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void freshDatabase() {
        // Closing the database singleton and clearing the day cache keeps rows and cached days
        // from an earlier test from carrying over.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        DeviceCalendars.calendars.clear();
        DeviceCalendars.instances.clear();
        // Registers the fake under the calendar authority so the app's CalendarContract queries
        // reach the lists above.
        Robolectric.setupContentProvider(DeviceCalendars.class, CalendarContract.AUTHORITY);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as posted UI updates and dialog
        // dismissals.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted(Class<?> type) {
        Intent i;
        // Drains the started-activity queue until an intent for the wanted class appears; skipped
        // intents are consumed, and null means none was started.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    /** The sync screen as the function list opens it. */
    private SyncSettingActivity openSync() {
        SettingsListActivity list = Robolectric.buildActivity(SettingsListActivity.class,
                new Intent(app, SettingsListActivity.class)).setup().get();
        list.findViewById(R.id.settings_sync).findViewById(R.id.settings_button).performClick();
        // Builds the sync screen from the intent the list actually started, so it gets whatever
        // extras the list put on it.
        return Robolectric.buildActivity(SyncSettingActivity.class, nextStarted(SyncSettingActivity.class)).setup().get();
    }

    /** Taps a button, confirms its dialog and waits until the worker threads close the progress dialog. */
    private void tapAndConfirm(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the confirmation, the latest dialog is taken to be the progress dialog.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // Polls up to 1500 times at 20 ms, about 30 s, idling the looper each time so a dismissal
        // posted from a worker thread can run.
        for (int i = 0; i < 1500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(progress.isShowing());
        // Runs whatever was posted after the dismissal, such as a toast.
        idle();
    }

    private List<String> titlesOn(Calendar day) {
        // Clearing the cache makes getDay read the database instead of a day cached before the
        // sync; a null day yields an empty list.
        Schedules.clearCache();
        List<String> titles = new ArrayList<String>();
        Schedules s = Schedules.getDay(app, day.getTime());
        if (s != null) for (EventRecord r : s) titles.add(r.getTitle());
        return titles;
    }

    private static Calendar daysAhead(int days, int hour) {
        // Today plus the given days, at hour:00:00.000 local time; daysAhead(3, 10) is three days
        // from now at 10:00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Object[] event(long calendar, long id, String title, Calendar start, boolean allDay, String rrule) {
        // A one-hour instance with an empty description and allDay as 1 or 0; the long parameters
        // are boxed as Long, as query's casts need.
        return new Object[] { calendar, id, title, "", start.getTimeInMillis(), start.getTimeInMillis() + 3600000L,
                allDay ? 1 : 0, rrule };
    }

    @Test
    public void syncBringsTheAccountCalendarsEventsAndFollowsTheirChanges() throws Exception {
        // Columns: id, account, display name, owner, access level, sync flag; the final 1 marks
        // the calendar as synced.
        DeviceCalendars.calendars.add(new Object[] { 1L, "me@example.com", "me@example.com", "me@example.com", 700, 1 });
        // The second calendar has access level 200 and holds an all-day event on the dentist's
        // day; the next assertion shows that event is not imported.
        DeviceCalendars.calendars.add(new Object[] { 2L, "me@example.com", "Holidays", "en.japanese#holiday@group.v.calendar.google.com", 200, 1 });
        Calendar dentist = daysAhead(3, 10);
        Calendar lunch = daysAhead(0, 12);
        Calendar yoga = daysAhead(4, 7);
        DeviceCalendars.instances.add(event(1, 11, "Dentist", dentist, false, null));
        DeviceCalendars.instances.add(event(1, 12, "Lunch", lunch, false, null));
        // A weekly event: its instances fall in two sync windows.
        DeviceCalendars.instances.add(event(1, 14, "Yoga", yoga, false, "FREQ=WEEKLY;COUNT=2"));
        Calendar yoga2 = daysAhead(11, 7);
        // Same event id 14 as the first Yoga row, one week later.
        DeviceCalendars.instances.add(event(1, 14, "Yoga", yoga2, false, "FREQ=WEEKLY;COUNT=2"));
        DeviceCalendars.instances.add(event(2, 13, "Holiday", dentist, true, null));

        SyncSettingActivity sync = openSync();
        tapAndConfirm(sync, R.id.sync_button_load);

        assertTrue(Settings2.load(app).isSyncGoogleCalendar());
        assertEquals("[Dentist]", titlesOn(dentist).toString());
        assertEquals("[Lunch]", titlesOn(lunch).toString());
        assertEquals("[Yoga]", titlesOn(yoga2).toString());
        EventRecord synced = Schedules.getDay(app, dentist.getTime()).iterator().next();
        // The synced record keeps the device instance's 10:00 start.
        assertEquals(10, synced.getStartCalendar().get(Calendar.HOUR_OF_DAY));

        // The dentist moves to 11:00 under a new title; today's lunch is deleted on the device.
        DeviceCalendars.instances.remove(1);
        // Lunch at index 1 was removed just before, so index 0 is still the dentist; removing
        // index 0 first would shift the rows and take out Yoga instead of Lunch.
        DeviceCalendars.instances.remove(0);
        // Moves the shared Calendar itself, so later lookups on dentist use 11:00 on the same day.
        dentist.set(Calendar.HOUR_OF_DAY, 11);
        DeviceCalendars.instances.add(event(1, 11, "Dentist (moved)", dentist, false, null));
        tapAndConfirm(sync, R.id.sync_button_load);

        assertEquals("[Dentist (moved)]", titlesOn(dentist).toString());
        assertEquals(11, Schedules.getDay(app, dentist.getTime()).iterator().next().getStartCalendar().get(Calendar.HOUR_OF_DAY));
        assertEquals("[]", titlesOn(lunch).toString());
        // Synced again, the weekly instances are updated in place, not doubled.
        assertEquals("[Yoga]", titlesOn(yoga).toString());
        assertEquals("[Yoga]", titlesOn(yoga2).toString());
    }

    /** Saves a schedule with its alarm on, as the schedule form does, and returns its id. */
    private long addScheduleWithAlarm(Calendar start, String title) {
        EventRecord r = new EventRecord();
        r.setTitle(title);
        r.setStartDate(start);
        r.setStartTime(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        r.setReminder(true);
        Schedules day = Schedules.getOrCreateDay(app, start.getTime());
        // The id returned here is the event id that alarm intents carry as schedule_id.
        return day.getSchedule(day.addSchedule(app, r, 0)).getEventId();
    }

    /** The time of the pending alarm that notifies of this schedule, or -1. */
    private long alarmFor(long scheduleId) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // A match needs alarm_width -1 and the schedule id narrowed to int, the way the extra
            // is stored; absent extras read as 0.
            if (fired.getIntExtra("alarm_width", 0) == -1 && fired.getIntExtra("schedule_id", 0) == (int) scheduleId) {
                return alarm.triggerAtTime;
            }
        }
        return -1;
    }

    /** Opens the alarm screen, picks the lead time by its label, and goes back. */
    private void chooseLeadTime(int label) {
        AlarmSettingActivity a = Robolectric.buildActivity(AlarmSettingActivity.class,
                new Intent(app, AlarmSettingActivity.class)).setup().get();
        a.findViewById(R.id.alarm_time_setting).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            // Clicks each option whose text equals the label's string.
            if (a.getString(label).equals(options.getItemAtPosition(i))) shadowOf(options).performItemClick(i);
        }
        a.findViewById(R.id.header_back_button).performClick();
        // The back button must finish the screen, as leaving it does in the app.
        assertTrue(a.isFinishing());
    }

    @Test
    public void chosenLeadTimeReArmsTheScheduleAlarmsOnReturnToTheMonth() {
        Calendar start = daysAhead(2, 10);
        long id = addScheduleWithAlarm(start, "Meeting");
        // The month screen is set up with window focus before its settings button is used.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        main.get().findViewById(R.id.settings_button).performClick();
        // The intent sent for a result is kept so that the return to the month screen can be
        // simulated with receiveResult.
        Intent settings = shadowOf(main.get()).getNextStartedActivityForResult().intent;

        chooseLeadTime(R.string.settings_alarm_10m);
        assertEquals(DateUtil.minutesToMillis(10), Settings2.load(app).getAlarmMilliseconds());
        // Returning with RESULT_OK re-arms the alarms. A schedule at 10:00 two days ahead with a
        // 10-minute lead is armed for 9:50 that day.
        shadowOf(main.get()).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(start.getTimeInMillis() - DateUtil.minutesToMillis(10), alarmFor(id));

        // "No alarm" arms nothing for a schedule saved afterwards.
        chooseLeadTime(R.string.settings_alarm_none);
        shadowOf(main.get()).receiveResult(settings, Activity.RESULT_OK, null);
        // With "none" chosen, a schedule saved after the return gets no alarm, so alarmFor reports
        // -1.
        long later = addScheduleWithAlarm(daysAhead(3, 10), "Later");
        assertEquals(-1, alarmFor(later));
        idle();
    }

    @Test
    public void removeTakesOutOnlyTheSyncedSchedulesAndTurnsSyncOff() throws Exception {
        DeviceCalendars.calendars.add(new Object[] { 1L, "me@example.com", "me@example.com", "me@example.com", 700, 1 });
        Calendar day = daysAhead(3, 10);
        DeviceCalendars.instances.add(event(1, 11, "Dentist", day, false, null));
        // A schedule of the app's own, five hours after the synced one on the same day.
        addScheduleWithAlarm(daysAhead(3, 15), "Own");
        SyncSettingActivity sync = openSync();
        tapAndConfirm(sync, R.id.sync_button_load);
        // Both schedules are listed: Own first, then the imported one.
        assertEquals("[Own, Dentist]", titlesOn(day).toString());

        // Removing deletes only the imported schedule, turns the setting off and hides the check
        // mark.
        tapAndConfirm(sync, R.id.sync_button_remove);
        assertEquals("[Own]", titlesOn(day).toString());
        assertFalse(Settings2.load(app).isSyncGoogleCalendar());
        assertEquals(View.INVISIBLE, sync.findViewById(R.id.sync_google_calendar_check).getVisibility());
    }

    @Test
    public void aCalendarWithSyncOffIsNotReadAndTheUserIsTold() throws Exception {
        // The final 0 turns sync off for the account's only calendar.
        DeviceCalendars.calendars.add(new Object[] { 1L, "me@example.com", "me@example.com", "me@example.com", 700, 0 });
        Calendar day = daysAhead(3, 10);
        DeviceCalendars.instances.add(event(1, 11, "Dentist", day, false, null));
        tapAndConfirm(openSync(), R.id.sync_button_load);
        // With no calendar to read, the user is told by a toast and nothing is imported.
        assertEquals(app.getString(R.string.sync_no_gmail_account), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", titlesOn(day).toString());
        assertFalse(Settings2.load(app).isSyncGoogleCalendar());
    }

    /** Opens the alarm screen, picks a sound from its list and presses OK. */
    private void chooseSound(int which) {
        AlarmSettingActivity a = Robolectric.buildActivity(AlarmSettingActivity.class,
                new Intent(app, AlarmSettingActivity.class)).setup().get();
        a.findViewById(R.id.alarm_sound_setting).performClick();
        AlertDialog sounds = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 leaves the alarm sound off and item 1 stores the default notification sound, as
        // the sound test shows.
        shadowOf(sounds).clickOnItem(which);
        sounds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Notification alarmNotification(long scheduleId) {
        // Fires the receiver directly with the same extras that alarmFor matches, then reads the
        // notification posted under the id R.string.app_name.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("alarm_width", -1)
                .putExtra("schedule_id", (int) scheduleId).putExtra("message", "9:00 Dentist"));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.app_name);
    }

    @Test
    public void chosenSoundIsWhatTheAlarmNotificationPlays() {
        // The device has its notification sound.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Gives the default notification sound a 500 ms duration in the shadow player so it can be
        // prepared for a preview.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        long id = addScheduleWithAlarm(daysAhead(1, 9), "Dentist");

        chooseSound(0);
        assertFalse(Settings2.load(app).isAlarmSoundOn(app));
        // With sound off, the notification carries no sound.
        assertNull(alarmNotification(id).sound);

        chooseSound(1);
        assertEquals(sound.toString(), Settings2.load(app).getAlarmUri());
        // The saved URI string is the default notification URI, and the notification plays it.
        assertEquals(sound, alarmNotification(id).sound);
    }

    @Test
    public void aCancelledSoundPreviewIsNotSavedByTheNextOk() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Saves the default notification sound as the starting setting.
        chooseSound(1);

        AlarmSettingActivity a = Robolectric.buildActivity(AlarmSettingActivity.class,
                new Intent(app, AlarmSettingActivity.class)).setup().get();
        a.findViewById(R.id.alarm_sound_setting).performClick();
        AlertDialog sounds = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the silent item as a preview, then cancels the dialog instead of pressing OK.
        shadowOf(sounds).clickOnItem(0);
        sounds.cancel();
        idle();
        a.findViewById(R.id.alarm_sound_setting).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(sound.toString(), Settings2.load(app).getAlarmUri());
        assertTrue(Settings2.load(app).isAlarmSoundOn(app));
    }
}
