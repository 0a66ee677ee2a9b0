/*
 * Tests GoogleImporter and GoogleCalendarAccess against a content provider registered under the
 * com.android.calendar authority. The provider's rows and its last update are static fields shared
 * by all tests. The import tests fill the rows, register the provider, run importFromGoogle on a
 * plain activity and read the day back from Schedules with the cache cleared; only rows whose
 * account type is com.google are expected there. The edit test writes through updateEvent and
 * inspects the ContentValues that the provider captured.
 */
package com.privinex.calendar.googlecal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleImporterTest {

    /** The device's calendar provider, holding rows as CalendarContract.Events names them. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates sees the rows the test filled;
         * each import test clears the list before adding rows.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();
        /**
         * Every row array has to follow this column order, with dtstart a Long at index 2 because
         * query casts it.
         */
        static final String[] COLUMNS = { "title", "description", "dtstart", "dtend", "allDay", "account_type" };

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // selection is "dtstart >= ? and dtstart < ?"
            MatrixCursor c = new MatrixCursor(COLUMNS);
            for (Object[] row : rows) {
                long start = (Long) row[2];
                // Both bounds are parsed as longs, so the caller has to pass two numeric selection
                // arguments.
                if (start >= Long.parseLong(args[0]) && start < Long.parseLong(args[1])) {
                    c.addRow(row);
                }
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        static ContentValues updated;

        /**
         * The last ContentValues is kept for the test to inspect, and one changed row is always
         * reported.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { updated = v; return 1; }
    }

    private static List<String> titlesOn(Activity activity, Calendar day) {
        // Returns the day's titles in slot order; clearing the cache first makes each call reread
        // what was stored.
        Schedules.clearCache();
        List<String> titles = new ArrayList<String>();
        for (EventRecord r : Schedules.getOrCreateDay(activity, day.getTime())) {
            titles.add(r.getTitle());
        }
        return titles;
    }

    /** A Google event in the device calendar shows on its day after the import; others don't. */
    @Test
    public void deviceCalendarEventShowsOnItsDay() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 15);
        long start = day.getTimeInMillis();
        DeviceCalendar.rows.clear();
        DeviceCalendar.rows.add(new Object[] { "Team meeting", "room 4", start, start + 3600000L, 0, "com.google" });
        DeviceCalendar.rows.add(new Object[] { "Exchange item", "", start, start + 3600000L, 0, "com.exchange" });
        // With start at 9:15, Lunch runs from start plus 7200000 ms to start plus 9000000 ms,
        // 11:15 to 11:45, on the same day as the meeting.
        DeviceCalendar.rows.add(new Object[] { "Lunch", "", start + 7200000L, start + 9000000L, 0, "com.google" });
        // The provider is registered after the rows are set; the events lie ten days ahead, and
        // the import is expected to reach them.
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GoogleImporter.importFromGoogle(activity);

        List<String> titles = titlesOn(activity, day);
        assertTrue(titles.toString(), titles.contains("Team meeting"));
        assertTrue(titles.contains("Lunch"));
        assertEquals(2, titles.size());
        // A second sync replaces, not doubles, the imported events.
        GoogleImporter.importFromGoogle(activity);
        // The rerun checks the count only: two, not four.
        assertEquals(2, titlesOn(activity, day).size());
    }

    /** An edited synced event that runs past midnight is written ending on the next day. */
    @Test
    public void editedEventRunningPastMidnightEndsTheNextDay() {
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventRecord event = new EventRecord();
        Calendar day = Calendar.getInstance();
        // Only the date is set here, then times of 22:00 and 1:30, so the end is earlier in the
        // day than the start.
        day.set(2027, Calendar.JANUARY, 15);
        event.setStartDate(day);
        event.setStartTime(22, 0);
        event.setEndTime(1, 30);
        event.setUpdatedAt(7);

        assertTrue(new GoogleCalendarAccess().updateEvent(activity, event));

        ContentValues v = DeviceCalendar.updated;
        // From 22:00 to 1:30 the next day is 210 minutes, so dtend minus dtstart must be
        // 12,600,000 ms, while an end on the same day would give a negative span.
        assertEquals(210 * 60000L, v.getAsLong("dtend") - v.getAsLong("dtstart"));
    }

    /** A non-Google event in the first row stays out of the import too. */
    @Test
    public void firstRowFromAnotherAccountIsNotImported() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 12);
        day.set(Calendar.HOUR_OF_DAY, 9);
        long start = day.getTimeInMillis();
        DeviceCalendar.rows.clear();
        // The other account's row comes first here, so the check shows that the account filter
        // applies to the cursor's first row as well as to later ones.
        DeviceCalendar.rows.add(new Object[] { "Exchange item", "", start, start + 3600000L, 0, "com.exchange" });
        DeviceCalendar.rows.add(new Object[] { "Team meeting", "", start, start + 3600000L, 0, "com.google" });
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GoogleImporter.importFromGoogle(activity);

        assertEquals("[Team meeting]", titlesOn(activity, day).toString());
    }
}
