/*
 * Robolectric tests that walk the app's start from the launcher through BootActivity. They follow
 * each screen it opens, answering the ones opened for a result, and then check the main month
 * screen, the passcode lock, push notifications, the lock returning after backgrounding, memo
 * saving, the back-press exit screens and the fireworks offer. The helpers boot, next and
 * askedOnStart all read the shadow's queue of started activities in the order the code pushed
 * them. A test therefore has to consume the screens one by one, and each answer can make the boot
 * activity push the next screen. setUp resets the static database instance and schedule cache so
 * that no test sees another test's data.
 */
package com.privinex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cf.common.android.CpiAdActivity;
import com.privinex.calendar.core.SDCardDialogActivity;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.fireworks.FireworksActivity;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.widget.CalendarWidgetService;
import com.privinex.calendar.widget.WidgetIntents;
import com.privinex.calendar.dialog.AgreementDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/** The start from the launcher through its gates, the main screen, the lock and push messages. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Set again before every test. All preferences, services and notifications are looked up
     * through this application.
     */
    private Application app;

    @Before
    public void setUp() {
        // The local server is started before any activity or service is built in every test.
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // CalendarDatabase and Schedules are reached statically, so they survive from one test to
        // the next unless they are closed and cleared here.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
    }

    private static void settle() {
        // Runs tasks posted or delayed up to 2 seconds of simulated time on the main looper.
        // Anything delayed longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    private BootActivity boot() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BootActivity.class);
        // setup() drives create, start and resume, so the boot's first screen is already queued
        // when settle returns.
        BootActivity boot = Robolectric.buildActivity(BootActivity.class, launch).setup().get();
        settle();
        return boot;
    }

    /** The next screen that the activity started: answers it with the result when it was asked for one. */
    private static Intent next(Activity from, Class<?> expected, int result) {
        // Each call removes one entry from the queue, so earlier calls decide which screen this
        // one sees.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Implicit intents with no component are passed over, so only an explicit screen is
        // compared against expected.
        while (started.intent.getComponent() == null) {
            started = shadowOf(from).getNextStartedActivityForResult();
        }
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // Robolectric records a plain startActivity with request code -1. Only screens opened for
        // a result get an answer, and after that answer the boot may queue its next screen.
        if (started.requestCode >= 0) {
            shadowOf(from).receiveResult(started.intent, result, null);
            settle();
        }
        return started.intent;
    }

    @Test
    public void termsRefusedEndsTheStartAndAgreedGoesOnToTheMonth() throws Exception {
        BootActivity refused = boot();
        // Cancelling the agreement screen has to finish the boot without it going any further.
        next(refused, AgreementDialogActivity.class, Activity.RESULT_CANCELED);
        assertTrue(refused.isFinishing());

        // Once the agreement is marked as shown, the second start asks for the SD card dialog
        // first.
        Settings2.load(app).markAgreementDialogShown(app);
        BootActivity boot = boot();
        next(boot, SDCardDialogActivity.class, Activity.RESULT_OK);
        // MainActivity is opened without a request code, so the result of 0 is never delivered.
        Intent main = next(boot, MainActivity.class, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().windowFocusChanged(true).get();
        settle();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH starts at 0, so January reads index 0 of month_labels.
        String month = app.getResources().getStringArray(R.array.month_labels)[now.get(Calendar.MONTH)];
        TextView header = activity.findViewById(R.id.header_year_month_text);
        assertEquals(app.getString(R.string.grid_calendar_header_year_month, now.get(Calendar.YEAR), month), header.getText().toString());
        // The calendar page is built on the surface and shows the grid of this month.
        assertTrue(activity.calendarView != null && activity.calendarView.isGridMode());
        activity.findViewById(R.id.header_month_label_next_toutchspace).performClick();
        // In December the add rolls over to January of the next year, and the label index returns
        // to 0.
        now.add(Calendar.MONTH, 1);
        String next = app.getResources().getStringArray(R.array.month_labels)[now.get(Calendar.MONTH)];
        // The header follows the grid when the surface draws its next frame.
        View root = activity.getWindow().getDecorView();
        // Forces one draw pass of the window's views onto a 480x800 off-screen bitmap, which is
        // what lets the header catch up.
        StartApp.drawSurfaces(root, root, new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        settle();
        // Only the month is checked with contains, because the year part of the header may have
        // changed on a December roll-over.
        assertTrue(header.getText().toString().contains(next));
    }

    @Test
    public void passcodeLocksTheStartAndOnlyTheRightCodeOpensTheMonth() {
        Settings2 settings = Settings2.load(app);
        settings.markAgreementDialogShown(app);
        settings.setPassword(app, "1234");
        // The lock is switched on with the string "on", not a boolean.
        settings.setUsePassword(app, "on");
        BootActivity boot = boot();
        next(boot, SDCardDialogActivity.class, Activity.RESULT_OK);
        // With the password in use, the boot opens the lock screen where it would otherwise open
        // MainActivity.
        Intent lock = next(boot, BootLockActivity.class, 0);
        lock.putExtra("intent_extra_schedule_index", 2);
        BootLockActivity lockActivity = Robolectric.buildActivity(BootLockActivity.class, lock).setup().get();
        // The application's queue also holds the boot's earlier starts. It is emptied so that
        // later reads see only what the lock screen starts.
        shadowOf(app).clearNextStartedActivities();
        // Takes the first EditText and the first Button in layout order. This depends on the code
        // field and the OK button coming first in the lock's layout.
        EditText code = find(lockActivity.getWindow().getDecorView(), EditText.class);
        View ok = find(lockActivity.getWindow().getDecorView(), android.widget.Button.class);

        code.setText("9999");
        ok.performClick();
        assertFalse(lockActivity.isFinishing());
        assertEquals(app.getString(R.string.settings_password_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong code starts no screen at all.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        code.setText("1234");
        ok.performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("intent_extra_schedule_index", -1));
        assertTrue(lockActivity.isFinishing());
    }

    /**
     * A depth-first search in which the root itself counts. It returns the first match in child
     * order, or null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pushMessageOpensItsScreenWithItsExtras() {
        // onHandleIntent is called directly on the calling thread, so the notification is posted
        // before the next line runs.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "106,new photos"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push notification is looked up under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("new photos", shadowOf(notification).getContentText().toString());
        // getSavedIntent gives the intent that the notification's PendingIntent wraps, without
        // sending it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(6, opened.getIntExtra("type", 0));
        assertEquals(2, opened.getIntExtra("next_class", 0));
    }

    @Test
    public void theLockComesBackEachTimeTheAppGoesToTheBackground() {
        Settings2 settings = Settings2.load(app);
        settings.setPassword(app, "1234");
        settings.setUsePassword(app, "on");
        ActivityController<AutoLockActivity> controller = Robolectric.buildActivity(AutoLockActivity.class).setup();
        // The loop runs twice to show the lock returns on every backgrounding, not only the first
        // time.
        for (int i = 0; i < 2; i++) {
            controller.pause();
            // ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast the system sends when the user leaves
            // for the home screen. Idling lets the app's receiver handle it before resume.
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            shadowOf(Looper.getMainLooper()).idle();
            // Emptied before resume so that the next started activity is the one that resume
            // opens.
            shadowOf(app).clearNextStartedActivities();
            controller.resume();
            Intent lock = shadowOf(app).getNextStartedActivity();
            assertNotNull(lock);
            assertEquals(BootLockActivity.class.getName(), lock.getComponent().getClassName());
        }
    }

    @Test
    public void memoSizeIsKeptWithASmallSystemFont() {
        // A font scale below 1.0 is the case under test.
        RuntimeEnvironment.setFontScale(0.85f);
        ActivityController<MemoActivity> controller = Robolectric.buildActivity(MemoActivity.class, WidgetIntents.getMemoIntent(app)).setup();
        // The size is read before saving. The save must store this same value under memo_font_size
        // and not one rescaled by 0.85.
        int size = MemoActivity.getFontSize(app);
        controller.get().findViewById(R.id.memo_save_button).performClick();
        assertEquals(size, MemoActivity.getMemoInt(app, "memo_font_size"));
    }

    @Test
    public void memoTypedOnTheWidgetIsSavedAndTheWidgetsRedrawn() {
        Intent open = WidgetIntents.getMemoIntent(app);
        ActivityController<MemoActivity> controller = Robolectric.buildActivity(MemoActivity.class, open).setup();
        MemoActivity memo = controller.get();
        ((EditText) memo.findViewById(R.id.memo_edittext)).setText("buy milk");
        memo.findViewById(R.id.memo_save_button).performClick();
        assertTrue(memo.isFinishing());
        assertEquals("buy milk", MemoActivity.getMemoString(app, "memo_content"));
        // The widget service is expected only after pause, so the redraw is started when the memo
        // screen leaves the foreground.
        controller.pause();
        Intent redraw = shadowOf(app).getNextStartedService();
        assertEquals(CalendarWidgetService.class.getName(), redraw.getComponent().getClassName());
    }

    @Test
    public void backOnTheMonthGoesThroughTheExitScreensToTheRecommendedAppThenCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // Allows up to five back presses. Each press opens one exit screen for a result with
        // request code 2.
        for (int i = 0; i < 5; i++) {
            main.onBackPressed();
            ShadowActivity.IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(2, exit.requestCode);
            // The recommended-app screen receives servicename and hostname, and answering it with
            // 1 finishes the calendar.
            if (exit.intent.getComponent().getClassName().equals(CpiAdActivity.class.getName())) {
                assertEquals("calendar", exit.intent.getStringExtra("servicename"));
                assertEquals(Settings2.getCdnUrl(), exit.intent.getStringExtra("hostname"));
                shadowOf(main).receiveResult(exit.intent, 1, null);
                assertTrue(main.isFinishing());
                return;
            }
            // A guide answered with 2 keeps the calendar open.
            shadowOf(main).receiveResult(exit.intent, 2, null);
            assertFalse(main.isFinishing());
        }
        // Reached only if none of the five exit screens was the recommended-app screen.
        throw new AssertionError("the recommended-app dialog never came");
    }

    /** Starts from the launcher answering every asked screen OK; the screen of the given type when it is asked for, else null. */
    private Intent askedOnStart(Class<?> type) {
        BootActivity boot = boot();
        // Stops when the queue is empty. Each screen opened for a result is answered OK, which may
        // push further screens onto the same queue.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(boot).getNextStartedActivityForResult()) != null; ) {
            // Checking the component first lets implicit intents go by without a null dereference.
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(type.getName())) {
                return started.intent;
            }
            if (started.requestCode >= 0) {
                shadowOf(boot).receiveResult(started.intent, Activity.RESULT_OK, null);
                settle();
            }
        }
        return null;
    }

    @Test
    public void laterStartsOfferTheFireworksImportUntilItIsNeverShown() {
        Locale saved = Locale.getDefault();
        // The default locale is JVM-wide, so it is set to Japan only inside try and restored in
        // finally.
        Locale.setDefault(Locale.JAPAN);
        try {
            // initializedDate is kept in seconds. Now/1000 minus 259200 places the first start
            // three days back.
            Settings2.putSetting(app, "initializedDate", System.currentTimeMillis() / 1000 - 3 * 24 * 3600);
            // One start past promoThreshold puts the user beyond the promotion threshold.
            new AppPrefs(app).setNewDateCount(PromoManager.promoThreshold + 1);
            Intent asked = askedOnStart(FireworksActivity.class);
            assertNotNull(asked);
            Robolectric.buildActivity(FireworksActivity.class, asked).setup();
            // The latest dialog is looked up again after the neutral press, so the positive press
            // goes to whichever dialog is on top at that moment.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A fresh BootActivity is built here. Returning null shows that the whole start ran
            // without asking for FireworksActivity.
            assertNull(askedOnStart(FireworksActivity.class));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
