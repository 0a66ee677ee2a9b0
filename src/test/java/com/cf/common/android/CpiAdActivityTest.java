package com.cf.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The exit-time recommendation: the served client list picks an app, install opens its store page. */
@RunWith(RobolectricTestRunner.class)
public class CpiAdActivityTest {

    @Test
    public void servedClientIsShownAndInstallOpensTheStore() throws Exception {
        LocalServer.start();
        Intent intent = new Intent()
                .putExtra("servicename", "calendar")
                .putExtra("hostname", "http://static.backend.example")
                .putExtra("xmlupdate", true);
        ActivityController<CpiAdActivity> controller =
                Robolectric.buildActivity(CpiAdActivity.class, intent).setup();
        CpiAdActivity activity = controller.get();

        AlertDialog dialog = null;
        for (int i = 0; i < 400 && dialog == null && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("no dialog, result " + shadowOf(activity).getResultCode(), dialog);

        dialog.findViewById(CpiAdIds.cpiad_install_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("market://details?id=com.privinex.decopic&referrer=petacal",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
