/*
 * Opens HomeeRecommendDialogActivity with appStatus 2 and checks that its dialog is shown. Tapping
 * the dialog's centre view must then start an ACTION_VIEW activity for the launcher's store page,
 * with a referrer added, and finish the activity.
 */
package com.privinex.calendar.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.privinex.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeleneDialogActivityTest {

    /** The Homee recommendation (appStatus 2) opens the launcher's store page and closes. */
    @Test
    public void homeeRecommendTapOpensLauncherStorePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeeRecommendDialogActivity.class)
                .putExtra("appStatus", 2);
        HomeeRecommendDialogActivity activity = Robolectric.buildActivity(HomeeRecommendDialogActivity.class, intent)
                .setup().get();
        // The dialog is read straight from the activity's field and must be showing after setup.
        assertTrue(activity.dialog.isShowing());
        activity.dialog.findViewById(R.id.dialog_center).performClick();
        // Idling runs the work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The exact store address, referrer included, must match.
        assertEquals("market://details?id=com.privinex.launcher2&referrer=petacal_setting", market.getDataString());
        assertTrue(activity.isFinishing());
    }
}
