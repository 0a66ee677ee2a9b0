/*
 * Robolectric tests for CalendarDatabase. One saves a schedule, backs the database up to external
 * storage, changes the day, then restores the backup and reopens the database. The other stores
 * favourite photo paths under date keys and reads them back. setUp resets the singleton, the
 * schedule cache and the listeners, so nothing carries over between tests.
 */
package com.privinex.calendar.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarDatabaseTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted so that the backup can be written and found.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        Schedules.clearListeners();
    }

    /**
     * This stores a schedule, with a start date and title only, at index 0 of the day.
     */
    private void save(Calendar day, String title) {
        EventRecord r = new EventRecord();
        r.setStartDate(day);
        r.setTitle(title);
        Schedules.getOrCreateDay(context, day.getTime()).addSchedule(context, r, 0);
    }

    @Test
    public void backupIsWrittenThenRestored() {
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, so the day has no time of day left from the clock.
        day.clear();
        day.set(2026, Calendar.MARCH, 14);
        save(day, "Before backup");
        assertFalse(CalendarDatabase.canRestoreFromExternalBackup(context));
        CalendarDatabase.backupToExternal(context);
        assertTrue(CalendarDatabase.canRestoreFromExternalBackup(context));

        // Deleting and re-saving makes the database differ from the backup, so the restore has
        // something to undo.
        Schedules.getDay(context, day.getTime()).deleteScheduleAt(context, 0);
        save(day, "After backup");

        CalendarDatabase.restoreFromExternalBackup(context);
        // The restored file is reopened, and the cache cleared, so getDay reads the restored row
        // rather than the cached "After backup" day.
        CalendarDatabase.initInstance(context);
        Schedules.clearCache();
        Schedules restored = Schedules.getDay(context, day.getTime());
        assertEquals(1, restored.getSchedules().size());
        assertEquals("Before backup", restored.getSchedule(0).getTitle());
    }

    @Test
    public void favouritePhotoIsKeptPerDate() throws Exception {
        File photo = new File(context.getFilesDir(), "photo.jpg");
        // createNewFile returns true only if the file did not exist already.
        assertTrue(photo.createNewFile());
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        db.insertFavorite("20260314", photo.getPath());
        // A second insert under the same key still leaves one readable path.
        db.insertFavorite("20260314", photo.getPath());
        db.insertFavorite("20260315", new File(context.getFilesDir(), "gone.jpg").getPath());
        assertEquals(photo.getPath(), db.getFavoritePath("20260314"));
        // The path points at a file that was never created, and the lookup returns an empty
        // string.
        assertEquals("", db.getFavoritePath("20260315"));
        db.deleteFavorite("20260314");
        // After deletion, the lookup returns an empty string, not null.
        assertEquals("", db.getFavoritePath("20260314"));
    }
}
