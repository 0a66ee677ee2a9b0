/*
 * Stores four placeholder-stamped or plain records on days before now and opens
 * SeleneImportActivity with the current time as its start date. Confirming its dialog's left
 * button must end the activity with RESULT_OK and a seleneDataList extra. That extra holds the
 * start times of only the placeholder days within six months, newest first. The save helper
 * supplies the expected values by returning each record's start time.
 */
package com.privinex.calendar.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.privinex.calendar.R;
import com.privinex.calendar.event.EventFactory;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SeleneImportActivityTest {

    /**
     * Builds a record dated at midday daysAgo days before now, stamps it with the placeholder when
     * asked, and stores it in slot 0 of its day.
     */
    private static long save(Context context, int daysAgo, boolean placeholder) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, 12);
        EventRecord r = EventFactory.createEventForDay(context, "day " + daysAgo, "", day.getTimeInMillis(), 0);
        if (placeholder) {
            r.setStamp(Stamp.getPlaceholderStamp(context, context.getResources()));
        }
        Schedules.getOrCreateDay(context, day.getTime()).addSchedule(context, r, 0);
        // The record's own start in milliseconds, the form the result list is compared in.
        return r.getStartCalendar().getTimeInMillis();
    }

    /** Selene asks for the placeholder-stamp days of the six months before its date, newest first. */
    @Test
    public void placeholderStampDaysOfLastSixMonthsGoBackToSelene() {
        Context context = RuntimeEnvironment.getApplication();
        long recent = save(context, 3, true);
        long older = save(context, 40, true);
        // Inside the range but without the placeholder stamp, so it must not be returned.
        save(context, 10, false);
        // 250 days back lies beyond six months, so this placeholder day is left out.
        save(context, 250, true);

        Intent intent = new Intent(context, SeleneImportActivity.class)
                .putExtra("startdate", System.currentTimeMillis());
        SeleneImportActivity activity = Robolectric.buildActivity(SeleneImportActivity.class, intent).setup().get();
        // The left button of the latest dialog confirms the import.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<Long> dates = (ArrayList<Long>) shadowOf(activity).getResultIntent().getSerializableExtra("seleneDataList");
        // 3 days ago comes before 40 days ago: newest first.
        assertEquals(Arrays.asList(recent, older), dates);
    }
}
