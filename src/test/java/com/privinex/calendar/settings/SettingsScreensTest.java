/*
 * Opens each settings screen with an intent for its own class, taps its rows or buttons, and
 * checks what the rest of the app then reads. That covers Settings2 and the other preference
 * stores, started or stopped services, scheduled alarms and restart intents. Before each test the
 * static CalendarDatabase instance is closed and the Schedules cache cleared. idle() flushes
 * main-looper work and nextStarted drains the started-activity queue to the first intent for a
 * class. tapDialog presses a button on the latest AlertDialog.
 */
package com.privinex.calendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

import com.privinex.calendar.BootActivity;
import com.privinex.calendar.DisplayType;
import com.privinex.calendar.alarm.AlarmScheduler;
import com.privinex.calendar.alarm.NotificationPrefUtil;
import com.privinex.calendar.alarm.StateCheckService;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.StampHolidays;
import com.privinex.calendar.reminder.ReminderPreferences;
import com.privinex.calendar.widget.CalendarWidgetService;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.connect.ConnectPrefs;
import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.StampEventSettings;
import com.privinex.calendar.util.StampHolidaySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each setting screen opened from its caller's intent; a tap changes what the app reads back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Shared application whose started-activity and started-service queues the tests read and
     * drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // The database and schedule cache are static; each test has its own files.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Runs the full setup with an explicit intent for the screen's own class, as its caller
        // starts it.
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    private static void tapRow(Activity a, int rowId, int buttonId) {
        // Rows reuse the same inner button id, so the button is looked up inside the given row.
        a.findViewById(rowId).findViewById(buttonId).performClick();
    }

    @Test
    public void weekStartsOnMondayAndSaturdayBecomesAHoliday() {
        WeekdaySettingActivity a = open(WeekdaySettingActivity.class);
        // A Monday start reads back as start weekday 2. Weekday 7, the flag read as saturday, is
        // inverted by the holiday tap.
        tapRow(a, R.id.start_weekday_monday, R.id.settings_weekday_button);
        boolean saturday = Settings2.load(app).isWeekdayHoliday(7);
        tapRow(a, R.id.holiday_saturday, R.id.settings_weekday_button);
        Settings2 read = Settings2.load(app);
        assertEquals(2, read.getStartWeekday());
        assertEquals(!saturday, read.isWeekdayHoliday(7));
    }

    @Test
    public void initialListDisplayIsWhatTheStartOpens() {
        InitialDisplaySettingActivity a = open(InitialDisplaySettingActivity.class);
        // The list choice makes the main intent carry activate_type 1, and the stamp choice sets
        // DisplayType.STAMP.
        tapRow(a, R.id.settings_initial_calendar_list, R.id.settings_button);
        tapRow(a, R.id.settings_initial_display_stamp, R.id.settings_button);
        assertEquals(1, IntentFactory.mainIntent(app).getIntExtra("activate_type", -1));
        assertEquals(DisplayType.STAMP, Settings2.load(app).getDisplayType());
    }

    @Test
    public void holidayEventStampsOffHidesEveryNamedStamp() {
        HolidayEventSettingActivity a = open(HolidayEventSettingActivity.class);
        // On stores 1 and off stores 2. Each read's default is the opposite value, so a missing
        // key cannot pass. Off also marks each named holiday and event 2 in its own store.
        tapRow(a, R.id.settings_holiday_event_on, R.id.settings_button);
        assertEquals(1, new AppPrefs(app).getInt("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 2));
        tapRow(a, R.id.settings_holiday_event_off, R.id.settings_button);
        assertEquals(2, new AppPrefs(app).getInt("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 1));
        assertEquals(2, new StampHolidaySettings(app).getInt(a.getString(R.string.settings_holiday_gantan), 0));
        assertEquals(2, new StampEventSettings(app).getInt(a.getString(R.string.settings_holiday_tanabata), 0));
    }

    /** A finger's tap where the view shows on the screen, hit-tested from the window down. */
    private static void tapOnScreen(Activity a, View view) {
        // Taps the centre of the view in window coordinates through the decor view, so a view
        // lying on top receives the touch. A DOWN and an UP 10 ms later make the click, and idle()
        // runs what it posts.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void aSingleHolidayIsSwitchedOffAndItsStampLeavesTheGrid() {
        HolidayEventSettingActivity a = open(HolidayEventSettingActivity.class);
        tapOnScreen(a, a.findViewById(R.id.settings_holiday_event_on).findViewById(R.id.settings_button));
        Calendar newYear = Calendar.getInstance();
        // clear() zeroes every field before the date is set, so the check depends on the day
        // alone.
        newYear.clear();
        newYear.set(2026, Calendar.JANUARY, 1);
        // With display on, the holiday stamp for this day is shown.
        assertTrue(StampHolidays.isHolidayStampShown(app, newYear, Settings2.load(app), new StampHolidaySettings(app), new StampEventSettings(app)));

        View row = a.findViewById(R.id.settings_holiday_gantan).findViewById(R.id.settings_button);
        assertTrue(row.isShown());
        // Tapping the gantan row sets only that holiday to 2 and hides its stamp; seijin stays at
        // 1.
        tapOnScreen(a, row);
        assertEquals(2, new StampHolidaySettings(app).getInt(a.getString(R.string.settings_holiday_gantan), 0));
        assertFalse(StampHolidays.isHolidayStampShown(app, newYear, Settings2.load(app), new StampHolidaySettings(app), new StampEventSettings(app)));
        assertEquals(1, new StampHolidaySettings(app).getInt(a.getString(R.string.settings_holiday_seijin), 0));

        // with display off the half-transparent layer lies over the rows
        tapOnScreen(a, a.findViewById(R.id.settings_holiday_event_off).findViewById(R.id.settings_button));
        // The off layer must be visible and as tall as its parent so it covers every row.
        View layer = a.findViewById(R.id.holiday_event_layout_off);
        assertTrue(layer.isShown());
        assertEquals(((View) layer.getParent()).getHeight(), layer.getHeight());
    }

    @Test
    public void seleneLinkIsStored() {
        SeleneSettingActivity a = open(SeleneSettingActivity.class);
        tapRow(a, R.id.settings_selene_on, R.id.settings_button);
        // The link state is read back through ConnectPrefs, not Settings2.
        assertTrue(new ConnectPrefs(app).isSeleneConnected());
        tapRow(a, R.id.settings_selene_off, R.id.settings_button);
        assertFalse(new ConnectPrefs(app).isSeleneConnected());
    }

    @Test
    public void defaultAlarmCheckboxIsStored() {
        AlarmSettingActivity a = open(AlarmSettingActivity.class);
        boolean before = Settings2.load(app).isAlarmDefaultOn(app);
        // Each click flips the stored default.
        a.findViewById(R.id.alarm_default_checkbox).performClick();
        assertEquals(!before, Settings2.load(app).isAlarmDefaultOn(app));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private Intent nextStarted(Class<?> type) {
        // Drains started activities until one for the given class; earlier intents for other
        // classes are discarded, and null means none matched.
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    @Test
    public void gridOpensTheFunctionList() {
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("current_calendar_type", 0);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.myGrid);
        // Clicks the grid item with id 1 at whatever position it holds; that must start
        // SettingsListActivity.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((SettingsItem) grid.getAdapter().getItem(i)).getId() == 1) {
                grid.performItemClick(null, i, i);
            }
        }
        assertTrue(nextStarted(SettingsListActivity.class) != null);
    }

    @Test
    public void passwordSetArmsTheLock() {
        PasswordSettingActivity p = open(PasswordSettingActivity.class);
        ((EditText) p.findViewById(R.id.password_field)).setText("4321");
        ((EditText) p.findViewById(R.id.password_field_check)).setText("4321");
        // Saving shows a dialog, and its negative button completes the save; the password and its
        // use flag are then stored.
        p.findViewById(R.id.password_save_button).performClick();
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("4321", Settings2.load(app).getPassword(app));
        assertTrue(Settings2.load(app).isUsePassword(app));

        ActivityController<WeekdaySettingActivity> c =
                Robolectric.buildActivity(WeekdaySettingActivity.class, new Intent(app, WeekdaySettingActivity.class)).setup();
        // After the close-system-dialogs broadcast, a pause and resume with the lock armed must
        // start BootLockActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle();
        c.pause().resume();
        assertTrue(nextStarted(com.privinex.calendar.BootLockActivity.class) != null);
    }

    @Test
    public void themeChoiceRedrawsWidgetsAndRestartsTheApp() {
        ThemeSettingActivity t = open(ThemeSettingActivity.class);
        // Picks a theme other than the current one.
        int target = Settings2.load(app).getTheme() == 1 ? 2 : 1;
        TableLayout table = (TableLayout) t.findViewById(R.id.settings_theme_table);
        ((ViewGroup) table.getChildAt(target / 3)).getChildAt(target % 3).performClick();
        assertEquals(target, Settings2.load(app).getTheme());
        int types = 0;
        Intent service;
        // Each CalendarWidgetService start sets bit widget_service_type, or bit 9 when the extra
        // is missing. 7 means types 0, 1 and 2 were each started and no other bit was set.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(CalendarWidgetService.class.getName())) {
                types |= 1 << service.getIntExtra("widget_service_type", 9);
            }
        }
        assertEquals(7, types);
        // Leaving through the back button restarts the app with appRebootFlag set.
        t.findViewById(R.id.header_back_button).performClick();
        assertTrue(nextStarted(BootActivity.class).getBooleanExtra("appRebootFlag", false));
    }

    @Test
    public void backupExportThenImportRestoresADeletedSchedule() throws Exception {
        // External storage is reported as mounted so the backup can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2030, Calendar.MAY, 5, 9, 0);
        EventRecord r = new EventRecord();
        r.setStartDate(day);
        r.setTitle("Kept");
        // The schedule is added at index 0 of its day, then backed up before the screen opens.
        Schedules.getOrCreateDay(app, day.getTime()).addSchedule(app, r, 0);
        CalendarDatabase.backupToExternal(app);

        BackupSettingActivity b = open(BackupSettingActivity.class);
        b.findViewById(R.id.backup_export_button).performClick();
        // The export sends ACTION_SEND with the backup file as EXTRA_STREAM. That file is copied
        // to the path the import reads.
        Intent send = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File exported = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        File saved = new File(CalendarDatabase.getImportBackupFilePath(app));
        saved.getParentFile().mkdirs();
        copy(exported, saved);

        // The schedule is deleted before importing, so only the import can bring it back.
        Schedules.getDay(app, day.getTime()).deleteScheduleAt(app, 0);
        assertEquals(0, Schedules.getDay(app, day.getTime()).getSchedules().size());

        open(BackupSettingActivity.class).findViewById(R.id.backup_import_button).performClick();
        // The import asks for confirmation, and the positive button runs it.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Kept", Schedules.getDay(app, day.getTime()).getSchedule(0).getTitle());
    }

    private static void copy(File from, File to) throws Exception {
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = new FileOutputStream(to);
        byte[] b = new byte[4096];
        // Copies in 4096-byte chunks; read returns -1 at end of stream, and a non-empty buffer
        // never reads 0, so the loop ends there.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        out.close();
    }

    @Test
    public void notificationBarOnStartsTheStateCheckServiceAndOffStopsIt() {
        NotificationSettingActivity a = open(NotificationSettingActivity.class);
        // On starts StateCheckService with action_set_schedule and enables the flag; off stops the
        // same service and clears the flag.
        tapRow(a, R.id.settings_notification_service_on, R.id.settings_button);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StateCheckService.class.getName(), started.getComponent().getClassName());
        assertEquals("action_set_schedule", started.getAction());
        assertTrue(new NotificationPrefUtil(app).isServiceEnabled());
        tapRow(a, R.id.settings_notification_service_off, R.id.settings_button);
        assertEquals(StateCheckService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(new NotificationPrefUtil(app).isServiceEnabled());
    }

    @Test
    public void reminderTimeReArmsTheDailyAlarm() {
        ReminderSettingActivity a = open(ReminderSettingActivity.class);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // 19:00 is still ahead whenever this runs: local time is pinned to about 10:00
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is shifted so local time is about 10:00 during the tap. For example, at
        // 03:xx UTC the offset is 7 hours, giving 10:xx local. The original zone comes back in
        // finally even if the tap throws.
        int utcHour = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((10 - utcHour) * 3600000, "morning"));
        try {
            tapRow(a, R.id.settings_schedule_reminder_y7h, R.id.settings_button);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        // The y7h row stores reminder type 11, marks the type as modified and arms an alarm.
        assertEquals(11, Settings2.load(app).getReminderType());
        assertTrue(new ReminderPreferences(app).isReminderTypeModified());
        assertTrue(shadowOf(am).getNextScheduledAlarm() != null);
        java.util.Set<String> labels = new java.util.HashSet<String>();
        // Each of the twelve reminder rows is looked up by resource name, and all twelve must
        // carry distinct labels.
        for (String row : "none 10h 9h 8h 7h 6h 5h y11h y10h y9h y8h y7h".split(" ")) {
            int id = app.getResources().getIdentifier("settings_schedule_reminder_" + row, "id", app.getPackageName());
            labels.add(((android.widget.TextView) a.findViewById(id).findViewById(R.id.settings_button_label)).getText().toString());
        }
        assertEquals(12, labels.size());
    }

    @Test
    public void reminderNoneDisarmsTodaysDailyAlarm() {
        ReminderSettingActivity a = open(ReminderSettingActivity.class);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // today's reminder list alarm, as the 1:00 chain arms it
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 1);
        // The alarm is tagged with -4 in its alarm_width extra, which the loop below looks for.
        new AlarmScheduler(app).scheduleAlarm(-2, later.getTime(), "", -4);
        // Choosing none stores type 0, and no scheduled alarm may still carry alarm_width -4.
        tapRow(a, R.id.settings_schedule_reminder_none, R.id.settings_button);
        assertEquals(0, Settings2.load(app).getReminderType());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            assertFalse(shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_width", 0) == -4);
        }
    }

    @Test
    public void faqNoticeLinkListsTheServedNotices() throws Exception {
        localserver.LocalServer.start();
        FAQSettingActivity faq = open(FAQSettingActivity.class);
        WebView web = (WebView) faq.findViewById(R.id.faqweb);
        Object bridge = shadowOf(web).getJavascriptInterface("petacalandroid");
        // setNotification is called by reflection on the page's JavaScript bridge.
        // NoticeSettingActivity is then built from the intent it started.
        bridge.getClass().getMethod("setNotification").invoke(bridge);
        idle();
        Intent notices = nextStarted(NoticeSettingActivity.class);
        NoticeSettingActivity a = Robolectric.buildActivity(NoticeSettingActivity.class, notices).setup().get();
        ListView list = (ListView) a.findViewById(R.id.notice_list);
        // Waits up to 100 rounds of 50 ms for the notice list to get an adapter or for a dialog to
        // appear; the served notices must give two rows.
        for (int i = 0; i < 100 && list.getAdapter() == null && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void labelLanguageChangeRestartsTheAppOnLeaving() {
        ActivityController<WeekdaySettingActivity> c =
                Robolectric.buildActivity(WeekdaySettingActivity.class, new Intent(app, WeekdaySettingActivity.class)).setup();
        // Choosing English weekday labels stores display type 1 at once; the restart intent is
        // only started once the screen pauses and stops.
        c.get().findViewById(R.id.settings_weekday_disp_type_en).performClick();
        assertEquals(1L, Settings2.load(app).getWeekdayDispType(app));
        c.pause().stop();
        assertTrue(nextStarted(BootActivity.class).getBooleanExtra("appRebootFlag", false));
    }
}
