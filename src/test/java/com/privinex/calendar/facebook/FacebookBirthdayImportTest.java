/*
 * Runs the Facebook birthday import end to end against LocalServer. The friend dialog activity
 * loads friends and, on OK, stores them and returns a result intent. BirthdaySettingActivity takes
 * that result and rebuilds the yearly birthday schedules asynchronously, and the remove dialog's
 * result later makes it delete those schedules and close the Facebook session. Each asynchronous
 * stage is awaited by a bounded loop that idles the main looper and sleeps 20 ms, for at most 600
 * passes, about 12 seconds.
 */
package com.privinex.calendar.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.settings.BirthdaySettingActivity;

import java.util.Calendar;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookBirthdayImportTest {

    private static int birthdaysOf(Context context, Calendar day, String facebookId) {
        // The cache is cleared so each count reads storage; a match needs reminder offset 3 and an
        // updatedAt equal to the friend's numeric id, which parseLong turns into a long.
        Schedules.clearCache();
        int n = 0;
        for (EventRecord r : Schedules.getOrCreateDay(context, day.getTime())) {
            if (r.getReminderOffset() == 3 && r.getUpdatedAt() == Long.parseLong(facebookId)) {
                n++;
            }
        }
        return n;
    }

    /** Next occurrence of month/day from today on, as the birthday schedules count it. */
    private static Calendar next(int month, int day) {
        Calendar today = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.set(today.get(Calendar.YEAR), month, day, 0, 0, 0);
        // Comparing DAY_OF_YEAR moves a date already past this year to next year, while today
        // itself stays in this year; the time is set to midnight, but the milliseconds keep their
        // current value.
        if (c.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR)) {
            c.add(Calendar.YEAR, 1);
        }
        return c;
    }

    /**
     * The friends that the Facebook stand-in lists (stubs/server/data/graph.facebook.com) are
     * checked, stored on OK, and become three yearly birthday schedules each; a friend without a
     * birthday gets none. Removal clears them and signs out.
     */
    @Test
    public void friendsWithBirthdaysBecomeYearlySchedules() throws InterruptedException {
        LocalServer.start();
        ActivityController<BirthdaySettingFacebookFriendDialogActivity> controller =
                Robolectric.buildActivity(BirthdaySettingFacebookFriendDialogActivity.class).setup();
        AlertDialog list = null;
        // The latest dialog can at first be a ProgressDialog, which is an AlertDialog too, shown
        // while friends load; the loop waits until the latest one is not a ProgressDialog.
        for (int i = 0; i < 600 && (list == null || list instanceof ProgressDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list = ShadowAlertDialog.getLatestAlertDialog();
        }
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(controller.get()).getResultIntent();
        assertEquals(1, result.getIntExtra("result_facebook_import_dialog", -1));
        Context context = controller.get().getApplicationContext();
        // countBirthdays gives 2 under new_birthday, one per friend with a birthday, which is what
        // the dialog leaves for the settings screen.
        assertEquals(2, FacebookBirthdayQuery.countBirthdays(context, "new_birthday"));

        // the birthday settings screen takes that result and rebuilds the schedules in its task
        BirthdaySettingActivity settings = Robolectric.buildActivity(BirthdaySettingActivity.class).setup().get();
        // The result is delivered directly with request code 100, and 101 is used below for
        // removal; a positive last sync time marks the end of the rebuild.
        settings.onActivityResult(100, Activity.RESULT_OK, result);
        for (int i = 0; i < 600 && Settings2.load(context).getBirthdayFacebookLastSyncUnixTime() <= 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Calendar hanako = next(Calendar.DECEMBER, 24);
        Calendar jiro = next(Calendar.JULY, 7);
        // Each friend's next birthday is checked in this year's occurrence and the two after it,
        // one record each time; after the loop the date is three years on, where none may exist.
        for (int year = 0; year < 3; year++) {
            assertEquals(1, birthdaysOf(context, hanako, "100001"));
            assertEquals(1, birthdaysOf(context, jiro, "100002"));
            hanako.add(Calendar.YEAR, 1);
            jiro.add(Calendar.YEAR, 1);
        }
        assertEquals(0, birthdaysOf(context, hanako, "100001"));
        assertTrue(controller.get().isFinishing());

        // removal: its dialog's OK, then the settings screen clears the schedules and signs out
        BirthdaySettingFacebookRemoveDialogActivity remove =
                Robolectric.buildActivity(BirthdaySettingFacebookRemoveDialogActivity.class).setup().get();
        // dialog_left confirms removal; its result intent goes to the settings screen, and the
        // loop then waits until the active Session is no longer open.
        remove.dialog.findViewById(R.id.dialog_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.onActivityResult(101, Activity.RESULT_OK, shadowOf(remove).getResultIntent());
        for (int i = 0; i < 600 && Session.getActiveSession().isOpened(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(Session.getActiveSession().isOpened());
        assertEquals(0, birthdaysOf(context, next(Calendar.DECEMBER, 24), "100001"));
        assertEquals(0, birthdaysOf(context, next(Calendar.JULY, 7), "100002"));
    }
}
