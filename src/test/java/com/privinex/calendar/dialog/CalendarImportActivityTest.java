/*
 * Checks that a calendar INSERT intent, built the way another app would send it, is routed by the
 * manifest to CalendarImportActivity, and that confirming the import dialog stores the event on
 * its start day. The intent is first resolved while still implicit, then made explicit and
 * launched with Robolectric. The dialog's left button is then clicked, and the day is read back
 * from Schedules after its cache is cleared.
 */
package com.privinex.calendar.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;

import com.privinex.calendar.R;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarImportActivityTest {

    /** Another app's calendar INSERT intent reaches the import dialog, and OK saves on its day. */
    @Test
    public void insertIntentAddsScheduleOnItsDay() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar begin = Calendar.getInstance();
        begin.set(2026, Calendar.JUNE, 12, 10, 30, 0);
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setDataAndType(CalendarContract.Events.CONTENT_URI, "vnd.android.cursor.dir/event")
                .putExtra(CalendarContract.Events.TITLE, "Dentist")
                .putExtra(CalendarContract.Events.DESCRIPTION, "bring the card")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin.getTimeInMillis() + 3600000L);
        // Resolving before setClass tests the declared intent filter itself: the action, the event
        // MIME type and the events URI all have to match for the result to be non-null.
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the manifest's filter takes the intent", target);
        assertEquals(CalendarImportActivity.class.getName(), target.activityInfo.name);

        // setClass changes this same intent, so the launched activity gets the title, description
        // and both time extras; setup runs the lifecycle through resume, which leaves the dialog
        // showing for getLatestDialog.
        CalendarImportActivity activity = Robolectric.buildActivity(CalendarImportActivity.class,
                intent.setClass(context, CalendarImportActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_left).performClick();
        assertTrue(activity.isFinishing());

        // The cache is cleared so the loop below reads the day from storage and sees what the
        // click wrote.
        Schedules.clearCache();
        EventRecord saved = null;
        for (EventRecord r : Schedules.getOrCreateDay(context, begin.getTime())) {
            if ("Dentist".equals(r.getTitle())) {
                saved = r;
            }
        }
        assertNotNull(saved);
        assertEquals("bring the card", saved.getContent());
        // Only day and month are compared, because begin.set leaves the current milliseconds in
        // place and the lookup goes by day.
        assertEquals(12, saved.getStartCalendar().get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JUNE, saved.getStartCalendar().get(Calendar.MONTH));
    }
}
