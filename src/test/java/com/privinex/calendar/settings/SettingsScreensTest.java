package com.privinex.calendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.privinex.calendar.DisplayType;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.connect.ConnectPrefs;
import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.StampEventSettings;
import com.privinex.calendar.util.StampHolidaySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each setting screen opened from its caller's intent; a tap changes what the app reads back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    private static void tapRow(Activity a, int rowId, int buttonId) {
        a.findViewById(rowId).findViewById(buttonId).performClick();
    }

    @Test
    public void weekStartsOnMondayAndSaturdayBecomesAHoliday() {
        WeekdaySettingActivity a = open(WeekdaySettingActivity.class);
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
        tapRow(a, R.id.settings_initial_calendar_list, R.id.settings_button);
        tapRow(a, R.id.settings_initial_display_stamp, R.id.settings_button);
        assertEquals(1, IntentFactory.mainIntent(app).getIntExtra("activate_type", -1));
        assertEquals(DisplayType.STAMP, Settings2.load(app).getDisplayType());
    }

    @Test
    public void holidayEventStampsOffHidesEveryNamedStamp() {
        HolidayEventSettingActivity a = open(HolidayEventSettingActivity.class);
        tapRow(a, R.id.settings_holiday_event_on, R.id.settings_button);
        assertEquals(1, new AppPrefs(app).getInt("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 2));
        tapRow(a, R.id.settings_holiday_event_off, R.id.settings_button);
        assertEquals(2, new AppPrefs(app).getInt("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 1));
        assertEquals(2, new StampHolidaySettings(app).getInt(a.getString(R.string.settings_holiday_gantan), 0));
        assertEquals(2, new StampEventSettings(app).getInt(a.getString(R.string.settings_holiday_tanabata), 0));
    }

    @Test
    public void seleneLinkIsStored() {
        SeleneSettingActivity a = open(SeleneSettingActivity.class);
        tapRow(a, R.id.settings_selene_on, R.id.settings_button);
        assertTrue(new ConnectPrefs(app).isSeleneConnected());
        tapRow(a, R.id.settings_selene_off, R.id.settings_button);
        assertFalse(new ConnectPrefs(app).isSeleneConnected());
    }

    @Test
    public void defaultAlarmCheckboxIsStored() {
        AlarmSettingActivity a = open(AlarmSettingActivity.class);
        boolean before = Settings2.load(app).isAlarmDefaultOn(app);
        a.findViewById(R.id.alarm_default_checkbox).performClick();
        assertEquals(!before, Settings2.load(app).isAlarmDefaultOn(app));
    }
}
