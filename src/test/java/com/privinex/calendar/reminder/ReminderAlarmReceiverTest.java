/*
 * Feeds alarm intents straight into ReminderAlarmReceiver.onReceive and inspects the notification
 * it posts under the R.string.app_name id. Alarm type 0 is checked by firing the notification's
 * content intent. Type 1 is checked by the counter and timestamp it leaves in AppPrefs.
 */
package com.privinex.calendar.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privinex.calendar.BootActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmReceiverTest {

    /**
     * Calls onReceive synchronously with EXTRA_ALARM_TYPE_KEY set, then reads the notification
     * posted with id R.string.app_name; null when none was posted.
     */
    private Notification receive(Application app, int type) {
        new ReminderAlarmReceiver().onReceive(app,
                new Intent(app, ReminderAlarmReceiver.class).putExtra("EXTRA_ALARM_TYPE_KEY", type));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(R.string.app_name);
    }

    @Test
    public void comeBackAlarmOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = receive(app, 0);
        assertNotNull(notification);
        // Sending the content PendingIntent must start BootActivity.
        notification.contentIntent.send();
        assertEquals(BootActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** MainActivity.scheduleWeekendAd stops after two and compares the stored time. */
    @Test
    public void weekendPromotionCountsItselfForMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // In seconds, like the stored time; the 5-second delta covers the time between this read
        // and the receiver's write.
        long before = System.currentTimeMillis() / 1000;
        assertNotNull(receive(app, 1));
        // Received twice, so the stored count must be exactly 2.
        receive(app, 1);
        AppPrefs prefs = new AppPrefs(app);
        assertEquals(2, prefs.getInt("PREF_KEY_DECOPIC_WEEKEND_AD_COUNT", 0));
        assertEquals(before, prefs.getLong("PREF_KEY_DECOPIC_WEEKEND_AD_TIME", 0), 5);
    }
}
