/*
 * Runs TopAdTask inside a bare FragmentActivity that carries only the ribbon ad layout, with the
 * ads served by the local server. The test waits until the ad image has loaded, checks that the
 * ribbon is visible, then taps it and checks both the store intent it opens and that the ribbon
 * hides.
 */
package com.privinex.calendar.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.PromoManager;
import com.privinex.calendar.R;
import com.privinex.calendar.util.AppPrefs;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopAdTaskTest {

    /** The ribbon ad that the ads host serves is shown, and its tap opens the store page. */
    @Test
    public void servedAdIsShownAndTapOpensMarket() throws Exception {
        LocalServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.header_ribbon_ad);
        // A static field that is set before the task runs and points at this activity's loader
        // manager.
        MainActivity.loaderManager = activity.getSupportLoaderManager();
        // the ad only runs for users past the promotion threshold
        new AppPrefs(activity).setNewDateCount(PromoManager.promoThreshold + 1);

        TopAdTask task = new TopAdTask(activity);
        task.execute();
        // get() blocks until the background part ends. The image still arrives later through the
        // main looper, which is why the loop below polls.
        task.get();
        ImageView image = (ImageView) activity.findViewById(R.id.header_ribbon_ad);
        // Polls for at most 100 rounds of 50 ms, about 5 seconds of real time, idling the main
        // looper on each round.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View layout = activity.findViewById(R.id.header_ribbon_ad_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertNotNull(image.getDrawable());

        layout.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.privinex.calendar&referrer=petacal_topad",
                market.getData().toString());
        // The tap opens the store and also hides the ribbon.
        assertEquals(View.GONE, layout.getVisibility());
    }
}
