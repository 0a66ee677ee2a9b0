/*
 * Resolves a coordinate to an area code through the local area server and checks the code. The
 * fetch answers through a callback, so the test waits on a latch that either callback method
 * releases.
 */
package com.privinex.calendar.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherFetcherTest {

    @Test
    public void locationIsResolvedToTheNearestAreaByTheAreaServer() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Latitude 34.70, longitude 135.50.
        Location osaka = new Location("network");
        osaka.setLatitude(34.70);
        osaka.setLongitude(135.50);
        final String[] result = new String[2];
        final CountDownLatch done = new CountDownLatch(1);
        WeatherFetcher.fetch(context, osaka, new WeatherCallback() {
            @Override
            public void onStatus(String statusMessage) {
                // Prefixed, so a status can never equal the expected code and shows plainly in the
                // failure message.
                result[0] = "status " + statusMessage;
                done.countDown();
            }

            @Override
            public void onAreaSelected(String code, String name) {
                result[0] = code;
                done.countDown();
            }
        });
        // Either callback counts down, so the wait ends on the first answer or after 20 s.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("6200", result[0]);
    }
}
