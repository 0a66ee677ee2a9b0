package com.privinex.calendar.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privinex.calendar.database.CalendarDatabase;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StampDownloadActivityTest {

    @Before
    public void setUp() {
        LocalServer.start();
        CalendarDatabase.closeInstance();
        // the download task runs at once on the calling thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void twoPickedUrlsBecomeTwoCustomStamps() {
        StampDownloadActivity activity = Robolectric.buildActivity(StampDownloadActivity.class).setup().get();
        StampDownloadActivity.WebAppInterface page = (StampDownloadActivity.WebAppInterface)
                shadowOf(activity.webView).getJavascriptInterface("callbackjs");

        page.stampDownLoad("http://backend.example/stamp/images/heart.png,http://backend.example/stamp/images/star.png");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, DecoStampDao.getStampIds(activity).size());
        assertEquals(2, StampManager.getStampCount());
        assertNotNull(Stamp.getOrCreateCustom(activity, 3003, activity.getResources()));
    }
}
