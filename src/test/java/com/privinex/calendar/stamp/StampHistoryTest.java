/*
 * Checks that the stamp history puts the most recently added stamp first and counts a stamp added
 * twice only once. It also checks that removing the custom stamp still holds after the history is
 * reloaded. The singleton is reset first, and the instance is fetched again after the reload.
 */
package com.privinex.calendar.stamp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StampHistoryTest {

    @Test
    public void chosenStampsLeadAndADeletedCustomStampStaysOutAfterARestart() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        // Clears the singleton so history left by other tests does not lead the list.
        StampHistory.resetInstance();
        Stamp birthday = Stamp.getAlternateStamp(context, res);
        // custom stamp of deco_stamp row 1 (ordinal = row + 3001)
        Stamp custom = Stamp.getCached(context, 3000 * 10000 + 3002, res);

        StampHistory history = StampHistory.getInstance(context);
        history.addToHistory(custom);
        history.addToHistory(birthday);
        // Adding custom again moves it back in front of birthday without a second entry, so the
        // valid count stays 2.
        history.addToHistory(custom);
        assertEquals(custom, history.getStamps().get(0));
        assertEquals(birthday, history.getStamps().get(1));
        assertEquals(2, history.countValidStamps());

        // deleting the custom stamp (MainActivity's confirm), then the next start
        history.removeStamp(1);
        StampHistory.reloadHistory(context);
        // Fetched again after reloadHistory instead of reusing the old reference.
        history = StampHistory.getInstance(context);
        assertEquals(1, history.countValidStamps());
        // Birthday keeps index 1 after the removal and reload, so the list does not shift up.
        assertEquals(birthday, history.getStamps().get(1));
    }
}
