/*
 * Checks the forecast path from download to display against the local server's forecast data for
 * area 4410. setUp marks weather as in use and stores that area. fetch downloads through the API
 * client and asserts that the listener reported success before returning. The tests then read the
 * stored forecast through WeatherManager, from an external copy, after a broken download, and in
 * the reminder list.
 */
package com.privinex.calendar.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.reminder.ReminderListActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherForecastTest {
    private Context context;

    @Before
    public void setUp() {
        LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("calendar_weather_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("weather_used", true).commit();
        WeatherManager.saveSetting(context, "code", "4410");
    }

    private void fetch() {
        // -1 means the listener was never called. The assertion runs as soon as fetchWithListener
        // returns, so the listener must have reported before then.
        final int[] status = {-1};
        WeatherApiClient.fetchWithListener(context, Calendar.getInstance(), new WeatherLoadListener() {
            @Override
            public void onReady() {
                status[0] = 0;
            }

            @Override
            public void onError(int error) {
                // An error code is kept as it is, so a failure shows its number in the assertion.
                status[0] = error;
            }
        });
        assertEquals(0, status[0]);
    }

    /** stubs/server/data/weather/forecast.csv: area 4410, tomorrow: max 10, min 1, rain 70 %. */
    @Test
    public void servedForecastIsReadForItsDay() {
        fetch();
        Calendar tomorrow = Calendar.getInstance();
        // add rolls the month and year over, so on 31 December tomorrow is 1 January of the next
        // year.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        WeatherForecast forecast = WeatherManager.getWeather(context, tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        assertNotNull(forecast);
        // The constructor slots are filled in the order Max, Min, Precip (see WeatherManager).
        assertEquals("10", forecast.getMinTemp());
        assertEquals("1", forecast.getMaxTemp());
        assertEquals("70", forecast.getIconUrl());
    }

    /** A forecast kept on the external storage only, as where the internal file is missing. */
    @Test
    public void forecastStoredOnTheExternalStorageIsRead() {
        fetch();
        // The file the fetch wrote to internal storage.
        File stored = new File(context.getFilesDir(), "weather");
        File external = new File(Environment.getExternalStorageDirectory(), "com.privinex.calendar/weather");
        external.getParentFile().mkdirs();
        // Moves it so only the external copy exists. The parent folders are created first because
        // renameTo does not create them.
        assertTrue(stored.renameTo(external));
        // Cleared so the lookup cannot answer from what the fetch left in this static field and
        // has to read a file.
        WeatherManager.weatherXml = null;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        WeatherForecast forecast = WeatherManager.getWeather(context, tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        assertNotNull(forecast);
        assertEquals("10", forecast.getMinTemp());
    }

    @Test
    public void downloadThatDoesNotDecryptKeepsTheStoredForecast() {
        fetch();
        String dir = context.getFilesDir().getPath();
        // The bytes of the good download, kept to compare against after the failed save.
        byte[] stored = WeatherApiClient.readFileBytes(dir, "weather");
        // Decodes to a 16-byte IV and 4 bytes, which no AES block can be.
        byte[] broken = Base64.encode(new byte[20], Base64.NO_WRAP);
        WeatherApiClient.saveWeatherResponse(context, new ByteArrayInputStream(broken), "weather");
        // The failed save leaves the file byte for byte as it was.
        assertArrayEquals(stored, WeatherApiClient.readFileBytes(dir, "weather"));
    }

    /** Today's forecast of area 4410 in forecast.csv: max 11, min 2, rain 30 %. */
    @Test
    public void servedForecastIsShownInTheReminderList() {
        fetch();
        // Reminder type 1 is set before the list activity is built.
        Settings2.load(context).setReminderType(context, 1);
        Locale saved = Locale.getDefault();
        // Set inside the try, so the finally restores the previous default and later tests do not
        // run under it.
        Locale.setDefault(Locale.JAPAN);
        try {
            ReminderListActivity list = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
            assertEquals("11", text(list, R.id.schedule_recommend_weather_temp_max));
            assertEquals("2", text(list, R.id.schedule_recommend_weather_temp_min));
            assertEquals("30", text(list, R.id.schedule_recommend_weather_rain));
        } finally {
            Locale.setDefault(saved);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
