package com.privinex.calendar.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.StampEventSettings;
import com.privinex.calendar.util.StampHolidaySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The holiday and event stamp display flags that DisplayFlagInitTask stores and keeps. */
@RunWith(RobolectricTestRunner.class)
public class DisplayFlagInitTaskTest {

    @Test
    public void flagsAreStoredPerNameAndAUsersChoiceIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        new DisplayFlagInitTask(context).initDisplayFlags(0);

        assertEquals(1, new AppPrefs(context).getInt("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 0));
        assertEquals(1, new StampHolidaySettings(context).getInt("元日", 0));
        assertEquals(1, new StampEventSettings(context).getInt("七草", 0));

        // The user hides one holiday; a later start fills only the names still unset.
        new StampHolidaySettings(context).saveInt("元日", 2);
        new DisplayFlagInitTask(context).initDisplayFlags(1);

        assertEquals(2, new StampHolidaySettings(context).getInt("元日", 0));
        assertEquals(1, new StampHolidaySettings(context).getInt("成人の日", 0));
        assertEquals(1, new StampEventSettings(context).getInt("七草", 0));
        // Holidays and events are two stores: a holiday name is unknown to the event settings.
        assertEquals(0, new StampEventSettings(context).getInt("元日", 0));
    }

    @Test
    public void aNotExpiredStartHidesTheStamps() {
        Context context = RuntimeEnvironment.getApplication();
        new DisplayFlagInitTask(context).initDisplayFlags(1);

        assertEquals(2, new AppPrefs(context).getInt("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 0));
        assertEquals(2, new StampHolidaySettings(context).getInt("元日", 0));
        assertEquals(2, new StampEventSettings(context).getInt("七草", 0));
    }
}
