/*
 * Drives the sharing activity end to end against the local test server and checks what reaches the
 * Graph host. The share helper builds the activity with a message and waits until its edit dialog
 * appears. It then taps post and waits until the host holds the expected number of records.
 * Records pile up across calls within a test, so the second share waits for two and returns both
 * messages. The test also reads the stamp history cap before and after the shares.
 */
package com.privinex.calendar.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.privinex.calendar.R;
import com.privinex.calendar.stamp.StampPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareFacebookActivityTest {

    /** Signs in, shows the edit dialog and taps post; returns what the Graph host received. */
    private static List<String> share(String message, int posts) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ShareFacebookActivity.class)
                .putExtra("msg", message).putExtra("dialogtype", 1);
        ShareFacebookActivity activity = Robolectric.buildActivity(ShareFacebookActivity.class, intent)
                .setup().get();
        // Polls at most 600 times with a 20 ms sleep, about 12 s in all. Idling the main looper
        // runs posted UI work, and the sleep gives background threads time to run. The loop stops
        // early once the dialog field is set or the activity is finishing.
        for (int i = 0; i < 600 && activity.dialog == null && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog dialog = activity.dialog;
        dialog.findViewById(R.id.dialog_left).performClick();
        // The same bounded poll, this time until the Graph host holds at least posts records.
        // Records are cleared only by reset, so posts counts every share made since then in the
        // test.
        for (int i = 0; i < 600 && LocalServer.records("graph.facebook.com").size() < posts; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Tapping post finishes the activity.
        assertTrue(activity.isFinishing());
        return LocalServer.records("graph.facebook.com");
    }

    /**
     * The first post asks for the publish permission and goes out once it is granted; a friend
     * invitation raises the stamp history cap to 45.
     */
    @Test
    public void invitationIsPostedOnceAllowedAndRaisesStampHistory() throws InterruptedException {
        LocalServer.start();
        // Clears records left by earlier tests so the counts start at zero.
        LocalServer.reset();
        StampPreferences stamps = new StampPreferences(RuntimeEnvironment.getApplication());
        // Before any share the cap is 30.
        assertEquals(30, stamps.getHistoryMax());

        assertEquals(Collections.singletonList("Try this calendar"), share("Try this calendar", 1));
        assertEquals(Arrays.asList("Try this calendar", "Join me"), share("Join me", 2));
        // raised once, to 45, and not past it
        assertEquals(45, stamps.getHistoryMax());
    }
}
