/*
 * Exercises the progress helper on a bare activity. It checks the thread the callback runs on,
 * that a second start is refused while a dialog is up, and that cancelling clears the way for a
 * new dialog.
 */
package com.privinex.calendar.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The progress dialog: its work runs off the UI thread, it stays up until cancelled, one at a time. */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void progressRunsTheWorkAndStaysUpUntilCancelled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper helper = new DialogHelper();
        final CountDownLatch ran = new CountDownLatch(1);
        // Robolectric runs the test on the main thread, so this is the UI thread the callback must
        // differ from.
        final Thread ui = Thread.currentThread();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals. The latch's countDown and await make its write visible here.
        final boolean[] offUi = {false};

        assertTrue(helper.startTaskWithCallback(activity, "loading", false, new TaskCallback() {
            @Override
            public void onComplete() {
                offUi[0] = Thread.currentThread() != ui;
                ran.countDown();
            }
        }));
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        assertTrue(offUi[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A second start while the first dialog shows returns false.
        assertFalse(helper.startTask(activity, "again", false));

        assertTrue(helper.cancelTask());
        // Dismissal may arrive from another thread. The loop polls up to 200 times with a 10 ms
        // sleep, about 2 s, idling the main looper so the dismissal can run.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        assertTrue(helper.startTask(activity, "again", false));
        // The restarted task shows a new dialog object.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        // Cancels so no task is left running after the test.
        helper.cancelTask();
    }
}
