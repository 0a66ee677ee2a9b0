package com.privinex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import com.cf.common.android.HttpFetcher;
import com.privinex.calendar.ads.ScheduleAdListener;
import com.privinex.calendar.ads.ScheduleAdTask;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One real exchange per host of the local server replacement, through the app's own clients. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServersTest {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    /** ads.example: the schedule ad task reads the served ad list and picks its ad and image. */
    @Test
    public void scheduleAdIsChosenFromTheServedList() throws Exception {
        final List<String> ad = new ArrayList<String>();
        ScheduleAdTask task = new ScheduleAdTask(new ScheduleAdListener() {
            @Override
            public void onAdSelected(String packageId, String text, String imagePathString) {
                ad.add(packageId);
                ad.add(imagePathString);
            }
        });
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.privinex.calendar", ad.get(0));
        assertNotNull(BitmapFactory.decodeStream(HttpFetcher.getInstance().fetch("GET", ad.get(1), false).getStream()));
    }
}
