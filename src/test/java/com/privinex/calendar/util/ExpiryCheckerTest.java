/*
 * Walks the expiry check through three states of the stored first-run time: unset, set to now by
 * markInitialized, and moved back by one day.
 */
package com.privinex.calendar.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privinex.calendar.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run day of an install: not expired on that day, expired from the next day on. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryCheckerTest {

    @Test
    public void expiresAfterTheFirstRunDay() {
        Context context = RuntimeEnvironment.getApplication();
        // With no first-run time stored, the install is not expired.
        assertFalse(ExpiryChecker.isExpired(context));

        Settings2.load(context).markInitialized(context);
        assertFalse(ExpiryChecker.isExpired(context));

        // Counted in seconds since the epoch: 24 * 3600 is 86400 s, exactly one day before now.
        long yesterday = System.currentTimeMillis() / 1000 - 24 * 3600;
        Settings2.putSetting(context, "initializedDate", yesterday);
        assertTrue(ExpiryChecker.isExpired(context));
    }
}
