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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FireworksActivityTest {

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static String event(int area, String title, Calendar start) {
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, 90);
        return "{\"areacode\":" + area + ",\"startdate\":\"" + FORMAT.format(start.getTime())
                + "\",\"enddate\":\"" + FORMAT.format(end.getTime()) + "\",\"title\":\"" + title
                + "\",\"station\":\"{}\",\"lastyear\":\"{}\",\"sending\":\"{}\",\"url\":\"{}\",\"access\":\"{}\"}";
    }

    private static List<EventRecord> fireworksOn(Context context, Calendar day) {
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
        LocalServer.reset();
    }

    /** The chosen region's fireworks from the backend become schedules of source 2; others don't. */
    @Test
    public void chosenRegionsFireworksBecomeSchedules() throws InterruptedException {
        final Calendar kanto = Calendar.getInstance();
        kanto.add(Calendar.MONTH, 1);
        kanto.set(Calendar.DAY_OF_MONTH, 10);
        kanto.set(Calendar.HOUR_OF_DAY, 19);
        kanto.set(Calendar.MINUTE, 0);
        final Calendar kansai = (Calendar) kanto.clone();
        kansai.set(Calendar.DAY_OF_MONTH, 12);
        LocalServer.start();
        // the served data is dated this summer; upcoming events are served here
        LocalServer.route("backend.example", "/firework/api.php", ex -> LocalServer.send(ex, 200, "application/json",
                "{\"content\":[" + event(3, "Kanto fireworks", kanto) + "," + event(7, "Kansai fireworks", kansai) + "]}"));

        FireworksActivity activity = Robolectric.buildActivity(FireworksActivity.class).setup().get();
        Spinner regions = (Spinner) activity.optionsDialog.findViewById(R.id.fireworks_dialog_spinner);
        regions.setSelection(2);
        regions.getOnItemSelectedListener().onItemSelected(regions, null, 2, 2);
        activity.optionsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());

        List<EventRecord> added = fireworksOn(activity, kanto);
        assertEquals(1, added.size());
        assertEquals("Kanto fireworks", added.get(0).getTitle());
        assertEquals(19, added.get(0).getStartCalendar().get(Calendar.HOUR_OF_DAY));
        assertEquals(0, fireworksOn(activity, kansai).size());
    }
}
