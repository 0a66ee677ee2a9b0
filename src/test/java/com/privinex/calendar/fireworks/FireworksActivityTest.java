/*
 * Checks the fireworks import end to end. The localserver.now property sets LocalServer's time to
 * a December day, and FireworksActivity's options dialog is given a region and confirmed. The
 * events of that region are then expected as next year's schedules. Fireworks records are told
 * apart from other schedules by reminder offset 2, and the cleanup after each test clears the
 * property and resets the server for later tests.
 */
package com.privinex.calendar.fireworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;

import com.privinex.calendar.R;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FireworksActivityTest {

    private static List<EventRecord> fireworksOn(Context context, Calendar day) {
        // The cache is cleared so each lookup reads the schedules the import stored.
        Schedules.clearCache();
        List<EventRecord> found = new ArrayList<EventRecord>();
        for (EventRecord r : Schedules.getOrCreateDay(context, day.getTime())) {
            if (r.getReminderOffset() == 2) {
                found.add(r);
            }
        }
        return found;
    }

    @After
    public void restoreServer() {
        System.clearProperty("localserver.now");
        LocalServer.reset();
    }

    private static Calendar nextYear(int month, int day) {
        Calendar date = Calendar.getInstance();
        // Only the year, month and day change, while the time of day stays the current one, which
        // does not matter because fireworksOn looks up the whole day.
        date.set(date.get(Calendar.YEAR) + 1, month, day);
        return date;
    }

    /** Run in December, the import stores next summer's fireworks of the chosen region as schedules of source 2; others don't. */
    @Test
    public void importInDecemberStoresNextSummersFireworksOfTheChosenRegion() throws InterruptedException {
        Calendar december = Calendar.getInstance();
        december.set(Calendar.MONTH, Calendar.DECEMBER);
        // Month and day are set, while the year and time of day stay those of the current moment,
        // and the milliseconds are passed to the server as text.
        december.set(Calendar.DAY_OF_MONTH, 16);
        // the server's today (its events.csv: Kanto on 7/26 and twice on 8/5, Kansai on 7/25 and 8/8)
        System.setProperty("localserver.now", String.valueOf(december.getTimeInMillis()));
        LocalServer.start();

        FireworksActivity activity = Robolectric.buildActivity(FireworksActivity.class).setup().get();
        Spinner regions = (Spinner) activity.optionsDialog.findViewById(R.id.fireworks_dialog_spinner);
        regions.setSelection(2);
        // The listener is called directly with position and id 2, so the choice reaches the
        // activity before OK is pressed without waiting for the spinner to dispatch it.
        regions.getOnItemSelectedListener().onItemSelected(regions, null, 2, 2);
        activity.optionsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());

        List<EventRecord> sumida = fireworksOn(activity, nextYear(Calendar.JULY, 26));
        // The first expected day holds exactly one fireworks record, starting at 19:00.
        assertEquals(1, sumida.size());
        assertEquals("隅田川花火大会", sumida.get(0).getTitle());
        assertEquals(19, sumida.get(0).getStartCalendar().get(Calendar.HOUR_OF_DAY));
        assertEquals("花火大会", fireworksOn(activity, nextYear(Calendar.AUGUST, 5)).get(0).getTitle());
        // A day of the region that was not chosen must hold no fireworks record.
        assertEquals(0, fireworksOn(activity, nextYear(Calendar.JULY, 25)).size());
    }
}
