/*
 * Tests when the weather receiver starts a fetch. setUp enables weather for area 4410 and replaces
 * the AsyncTask executor with one that only records each task. A started fetch therefore shows as
 * an entry in fetches, without any network work. Tests set the stored success and failure times,
 * deliver screen-on or package-replaced intents straight to a new receiver, and count the recorded
 * tasks.
 */
package com.privinex.calendar.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WeatherReceiverTest {
    private Context context;
    /** Fetches that the receiver started; held, never run. */
    private final List<Runnable> fetches = new ArrayList<Runnable>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("calendar_weather_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("weather_used", true).commit();
        WeatherManager.saveSetting(context, "code", "4410");
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                fetches.add(command);
            }
        });
    }

    @After
    public void tearDown() {
        // Records a success at the current time; reset then restores the default executor for
        // later tests.
        WeatherApiClient.onSuccess(context, Calendar.getInstance());
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Calls onReceive directly, so no broadcast registration is involved.
     */
    private void screenOn() {
        new WeatherReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
    }

    @Test
    public void screenOnRefetchesThreeHoursAfterTheLastSuccess() {
        long now = System.currentTimeMillis() / 1000;
        // 3 * 3600 is 10800 s. This date is 60 s short of three hours ago, so no fetch is started
        // yet.
        WeatherReceiver.storeActivationDate(context, now - 3 * 3600 + 60);
        screenOn();
        assertEquals(0, fetches.size());
        // 60 s past three hours, so the screen-on queues one fetch.
        WeatherReceiver.storeActivationDate(context, now - 3 * 3600 - 60);
        screenOn();
        assertEquals(1, fetches.size());
    }

    @Test
    public void afterAFailureScreenOnWaitsThirtySeconds() {
        // Zero puts the last success far in the past, so only the failure just recorded can hold
        // the fetch back.
        WeatherReceiver.storeActivationDate(context, 0);
        WeatherApiClient.onFailure(context, Calendar.getInstance());
        screenOn();
        assertEquals(0, fetches.size());
    }

    @Test
    public void packageReplacedMigratesRetiredAreaCodes() {
        // A package: URI naming the app's own package.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.privinex.calendar"));
        WeatherManager.saveSetting(context, "code", "6100");
        new WeatherReceiver().onReceive(context, replaced);
        assertEquals("6110", WeatherManager.getSetting(context, "code"));
        WeatherManager.saveSetting(context, "code", "0400");
        new WeatherReceiver().onReceive(context, replaced);
        assertEquals("6120", WeatherManager.getSetting(context, "code"));
        // Each of the two replaced broadcasts queued one fetch.
        assertEquals(2, fetches.size());
    }
}
