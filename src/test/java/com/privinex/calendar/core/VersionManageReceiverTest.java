/*
 * Tests how VersionManageReceiver handles a package-replaced broadcast, for different stored
 * initial version codes. From version 30 it sets four settings preferences to 1. From version 33,
 * or once theme_settings has been set, widget stays 0. Each call loads Settings2, stores the
 * version, and calls onReceive directly, with no broadcast system involved.
 */
package com.privinex.calendar.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.settings.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionManageReceiverTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A fresh database handle and a freshly constructed SettingsPreferences are set up before
        // each test.
        CalendarDatabase.closeInstance();
        new SettingsPreferences(context);
    }

    /**
     * The initial version is written before onReceive, because the receiver's result depends on
     * it.
     */
    private void replacedFrom(int initialVersion) {
        Settings2.load(context);
        Settings2.putSetting(context, "initialVersionCode", initialVersion);
        // A new receiver takes the intent directly, so only the action string matters.
        new VersionManageReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REPLACED));
    }

    @Test
    public void anUpgradeFromAnOldVersionMarksTheNewSettingsSeen() {
        replacedFrom(30);

        assertEquals(1, SettingsPreferences.readPref(context, "widget"));
        assertEquals(1, SettingsPreferences.readPref(context, "weather_settings"));
        assertEquals(1, SettingsPreferences.readPref(context, "alarm_settings"));
        assertEquals(1, SettingsPreferences.readPref(context, "push_settings"));
    }

    @Test
    public void newerInstallsAndVisitedSettingsAreLeftAlone() {
        replacedFrom(33);
        assertEquals(0, SettingsPreferences.readPref(context, "widget"));

        // Once theme_settings is 1, even an upgrade from 30 leaves widget at 0.
        new SettingsPreferences(context).savePref(context, "theme_settings", 1);
        replacedFrom(30);
        assertEquals(0, SettingsPreferences.readPref(context, "widget"));
    }
}
