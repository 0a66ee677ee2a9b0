/*
 * Robolectric tests of StateCheckService and the two ways it is started. The first test stores a
 * titled schedule on the current day and starts the service with the set-schedule action. It then
 * checks for an ongoing notification that names the schedule, fires the next alarm the service
 * armed and expects a date-change start, and finally checks that destroying the service removes
 * the notification. The second test checks that the guide activity's button starts the service and
 * finishes, and that a boot broadcast to NotificationReceiver starts the service again with the
 * set-schedule action.
 */
package com.privinex.calendar.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.privinex.calendar.R;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StateCheckServiceTest {

    @Test
    public void postsTodaysScheduleWhileRunningAndRemovesItOnStop() {
        Application app = RuntimeEnvironment.getApplication();
        // Database and schedule caches are reset before the schedule is stored, so the service
        // reads this test's data.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        EventRecord event = new EventRecord();
        event.setTitle("Team meeting");
        // Slot 0 of the day for the current time, so the notification the service builds for today
        // includes it.
        Schedules.getOrCreateDay(app, Calendar.getInstance().getTime()).addSchedule(app, event, 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        ServiceController<StateCheckService> service = Robolectric.buildService(StateCheckService.class,
                new Intent(app, StateCheckService.class).setAction("action_set_schedule"));
        // Flags 0 and start id 1; the intent given to buildService carries the set-schedule action
        // into onStartCommand.
        service.create().startCommand(0, 1);
        Notification notification = shadowOf(nm).getNotification(StateCheckService.NOTIFICATION_ID);
        assertNotNull(notification);
        // FLAG_ONGOING_EVENT is a single bit, so a non-zero mask means the notification is
        // ongoing.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Team meeting"));

        // The service arms its own date change, which comes back to it as a refresh.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm returns the earliest alarm still pending, here the one the
        // service set, and fireAlarm delivers its PendingIntent.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The delivery is posted, so the main looper is idled before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("action_date_change", shadowOf(app).getNextStartedService().getAction());

        // destroy runs onDestroy, after which the notification id must no longer be present.
        service.destroy();
        assertNull(shadowOf(nm).getNotification(StateCheckService.NOTIFICATION_ID));
    }

    @Test
    public void guideTurnsTheBarOnAndBootRestartsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its views are ready to
        // click.
        NotificationGideActivity guide = Robolectric.buildActivity(NotificationGideActivity.class).setup().get();
        guide.findViewById(R.id.open).performClick();
        assertTrue(guide.isFinishing());
        // getNextStartedService takes the oldest recorded start off the list, so the start made
        // here is consumed and the next call sees only the boot restart.
        assertEquals(StateCheckService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The receiver is called directly with the boot action, without a real broadcast.
        new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(StateCheckService.class.getName(), restart.getComponent().getClassName());
        assertEquals("action_set_schedule", restart.getAction());
    }
}
