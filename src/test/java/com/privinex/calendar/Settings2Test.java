/*
 * Checks Settings2 storage and calendar lookups. Values written through the setters must come back
 * from a fresh load after the database singleton is closed, and a repeated first-run mark must
 * keep the first date. Holiday and event names must come from the app's arrays for a given day,
 * whatever its time of day.
 */
package com.privinex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privinex.calendar.database.CalendarDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Closing the singleton before each test makes load read through a database opened anew.
        CalendarDatabase.closeInstance();
    }

    @Test
    public void settingsSurviveAReload() {
        Settings2 settings = Settings2.load(context);
        settings.setTheme(context, 3);
        settings.setDisplayType(context, DisplayType.DAY);
        settings.setWeekdayHoliday(context, Calendar.MONDAY, true);
        settings.setWeekdayHoliday(context, Calendar.SUNDAY, false);
        settings.setAlarmMilliseconds(context, 900000L);
        settings.setUsePassword(context, "off");

        // Closing between saving and reloading makes the values come from storage rather than from
        // a database instance left open.
        CalendarDatabase.closeInstance();
        Settings2 reloaded = Settings2.load(context);
        assertEquals(3, reloaded.getTheme());
        assertEquals(DisplayType.DAY, reloaded.getDisplayType());
        assertTrue(reloaded.isWeekdayHoliday(Calendar.MONDAY));
        assertFalse(reloaded.isWeekdayHoliday(Calendar.SUNDAY));
        // Saturday is never set in this test yet reads as a holiday, so that is its default, while
        // Sunday was explicitly turned off above.
        assertTrue(reloaded.isWeekdayHoliday(Calendar.SATURDAY));
        assertEquals(900000L, reloaded.getAlarmMilliseconds());
        // Storing "off" as the password setting makes isUsePassword return false.
        assertFalse(reloaded.isUsePassword(context));
    }

    @Test
    public void firstRunIsMarkedOnceAndKeepsTheChosenTheme() {
        Settings2 settings = Settings2.load(context);
        assertFalse(settings.isInitialized(context));
        settings.markInitialized(context);
        long first = settings.getInitializedDate(context);
        assertTrue(first > 0);
        settings.setTheme(context, 2);
        // A second mark must not replace the first date: the reloaded date still equals first, and
        // the theme chosen between the two marks is kept.
        settings.markInitialized(context);

        Settings2 reloaded = Settings2.load(context);
        assertTrue(reloaded.isInitialized(context));
        assertEquals(first, reloaded.getInitializedDate(context));
        assertEquals(2, reloaded.getTheme());
    }

    @Test
    public void holidaysAndEventsComeFromTheArrays() {
        Settings2 settings = Settings2.load(context);
        Calendar newYear = Calendar.getInstance();
        // clear() resets every field, so only the date set next takes part in the lookup.
        newYear.clear();
        newYear.set(2024, Calendar.JANUARY, 1);
        assertTrue(settings.isHoliday(newYear));
        assertEquals("元日", settings.getHolidayName(newYear));
        assertEquals("holiday_01_01", settings.getStampHolidayName(newYear));

        Calendar setsubun = Calendar.getInstance();
        setsubun.clear();
        setsubun.set(2024, Calendar.FEBRUARY, 3);
        assertEquals("節分", settings.getEventName(setsubun));
        assertEquals("holiday_02_03", settings.getStampEventName(setsubun));

        // A plain Wednesday is neither a holiday nor an event.
        Calendar plain = Calendar.getInstance();
        plain.clear();
        plain.set(2024, Calendar.JANUARY, 10);
        assertFalse(settings.isHoliday(plain));
        // A day that is not a holiday gives an empty name, not null.
        assertEquals("", settings.getHolidayName(plain));
    }

    @Test
    public void aHolidayIsFoundAtAnyTimeOfThatDay() {
        Settings2 settings = Settings2.load(context);
        Calendar newYearMorning = Calendar.getInstance();
        // Without clear(), set keeps the current instance's other fields and sets 9:30:15.250. A
        // match then shows that the lookup ignores the time of day.
        newYearMorning.set(2024, Calendar.JANUARY, 1, 9, 30, 15);
        newYearMorning.set(Calendar.MILLISECOND, 250);
        assertTrue(settings.isHoliday(newYearMorning));
    }
}
