/*
 * Tests SDCardDialogActivity in two ways. The first is its static check of whether the
 * install-location notice is due. It rewrites the sourceDir that Robolectric's package manager
 * reports and calls shouldShowSdCardDialog repeatedly, because the answer depends on what earlier
 * calls recorded. The second builds the activity and checks that its positive button finishes it.
 */
package com.privinex.calendar.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDCardDialogActivityTest {

    /**
     * This edits Robolectric's own mutable PackageInfo for this package, so the next lookup made
     * by the code under test sees the new source path.
     */
    private void installAt(Context context, String dir) {
        PackageInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        info.applicationInfo.sourceDir = dir;
    }

    @Test
    public void noticeIsDueOnceOffTheDeviceAndAgainAfterAMoveBack() {
        Context context = RuntimeEnvironment.getApplication();
        installAt(context, "/mnt/asec/app/base.apk");
        assertTrue(SDCardDialogActivity.shouldShowSdCardDialog(context));
        // An immediate second call with the same path is false: the notice is due once per move
        // off internal storage.
        assertFalse(SDCardDialogActivity.shouldShowSdCardDialog(context));

        installAt(context, "/data/app/com.privinex.calendar/base.apk");
        // A path under the device's app directory is not due, and it resets the record, so the
        // next move off makes the notice due again.
        assertFalse(SDCardDialogActivity.shouldShowSdCardDialog(context));

        installAt(context, "/mnt/asec/app/base.apk");
        assertTrue(SDCardDialogActivity.shouldShowSdCardDialog(context));
    }

    @Test
    public void okClosesTheNotice() {
        ActivityController<SDCardDialogActivity> controller =
                Robolectric.buildActivity(SDCardDialogActivity.class).setup();
        // setup() runs onCreate, which shows the dialog. getLatestDialog returns the most recently
        // shown dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the click run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.get().isFinishing());
    }
}
