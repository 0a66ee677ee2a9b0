/*
 * Tests the stamp keyword search. One test sets the static Stamp.searchKeyword and reads
 * getSearchResults for a known keyword, and also checks a shorter keyword through
 * StampKeywordQuery. The other plants an older copy of the stamp database, then checks that
 * StampDatabase.openDatabase comes back at the asset's version with its keyword table.
 */
package com.privinex.calendar.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privinex.calendar.stamp.Stamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StampKeywordQueryTest {

    @Test
    public void keywordSearchFindsItsStamps() {
        Context context = RuntimeEnvironment.getApplication();
        Stamp.searchKeyword = "乗り物";
        // Four stamps are found, ordered so that the first and last ids are 24 and 27.
        ArrayList<Stamp> found = Stamp.getSearchResults(context);
        assertEquals(4, found.size());
        // Keyword ids 25..28 are 1-based places in the first category.
        assertEquals(24, found.get(0).getId());
        assertEquals(27, found.get(3).getId());
        // The shorter keyword, a prefix of the full one, also counts four.
        assertEquals(4, StampKeywordQuery.getInstance(context).countByKeyword("乗り"));
        // searchKeyword is static and stays set across tests in the same JVM. Each search sets it
        // first.
        Stamp.searchKeyword = "unknown";
        assertEquals(0, Stamp.getSearchResults(context).size());
    }

    @Test
    public void copyOfAnOlderVersionIsReplacedByTheAsset() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(CalendarDatabase.getAppDir(context));
        dir.mkdirs();
        // This creates a database file at version 10 where the app looks for its stamp database.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "calendar_stamp.db"), null);
        old.setVersion(10);
        old.close();

        SQLiteDatabase db = StampDatabase.openDatabase(context);
        // The older copy is replaced, so the opened database has version 11.
        assertEquals(11, db.getVersion());
        Cursor c = db.rawQuery("SELECT stamp_id FROM stamp_keyword WHERE keyword = ?", new String[] {"猫"});
        // moveToFirst's result is not checked. If no row matched, getInt would throw.
        c.moveToFirst();
        assertEquals(9, c.getInt(0));
        c.close();
    }
}
