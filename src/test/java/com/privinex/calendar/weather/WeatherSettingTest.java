/*
 * Tests the weather settings screens: the prefecture and city pickers, the on switch of the
 * settings screen and the off button of the recommendation dialog. The pickers are chained by
 * hand. The intent the prefecture list starts is captured and used to build the city list, and a
 * tap there stores the area and finishes the list. Stored values are read back through
 * WeatherManager and WeatherPrefs.
 */
package com.privinex.calendar.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.privinex.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingTest {

    @Test
    public void areaPickerStoresTheChosenCitysAreaCode() {
        WeatherSettingAreaActivity area = Robolectric.buildActivity(WeatherSettingAreaActivity.class).setup().get();
        LinearLayout prefectures = (LinearLayout) area.findViewById(R.id.menu_items);
        // One row for each entry of the prefecture array.
        assertEquals(area.getResources().getStringArray(R.array.prefecture).length, prefectures.getChildCount());
        // Entry 25 of R.array.prefecture is Kyoto, whose asset lists Kyoto (6110) and Maizuru (6120).
        prefectures.getChildAt(25).findViewById(R.id.settings_button).performClick();
        // The tap only records the started intent; the city activity is built from it below.
        Intent cityList = shadowOf(area).getNextStartedActivity();

        WeatherSettingCityActivity city = Robolectric.buildActivity(WeatherSettingCityActivity.class, cityList).setup().get();
        LinearLayout cities = (LinearLayout) city.findViewById(R.id.menu_items);
        // The asset for that prefecture gives two rows; index 1 is the second city.
        assertEquals(2, cities.getChildCount());
        cities.getChildAt(1).findViewById(R.id.settings_button).performClick();

        assertEquals("京都府", WeatherManager.getSetting(city, "pref_name"));
        // Both the prefecture name and the city's code are stored.
        assertEquals("6120", WeatherManager.getSetting(city, "code"));
        assertTrue(city.isFinishing());
    }

    @Test
    public void weatherTurnsOnOnlyOnceAnAreaIsStored() {
        WeatherSettingActivity settings = Robolectric.buildActivity(WeatherSettingActivity.class).setup().get();
        // The switch is the settings_button inside the setting_btn row.
        settings.findViewById(R.id.setting_btn).findViewById(R.id.settings_button).performClick();
        // With no area stored, the tap leaves weather off.
        assertFalse(WeatherSettingActivity.isWeatherUsed(settings));

        WeatherManager.saveSetting(settings, "code", "6110");
        // A new activity is built after the code is saved, so this tap runs on an activity created
        // with an area stored.
        settings = Robolectric.buildActivity(WeatherSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_btn).findViewById(R.id.settings_button).performClick();
        assertTrue(WeatherSettingActivity.isWeatherUsed(settings));
    }

    @Test
    public void recommendDialogOffButtonStopsTheRecommendation() {
        CalendarWeatherRecommendActivity recommend = Robolectric.buildActivity(CalendarWeatherRecommendActivity.class).setup().get();
        // The dialog shows as the activity starts; its right button turns the recommendation off.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        assertTrue(new WeatherPrefs(recommend).isRecommendOff());
    }
}
