/*
 * Drives screens reached from outside the month view through Robolectric: the weather reload
 * activity that a widget starts, the package-replaced receiver, the Selene period check on the
 * calendar page, and the notices fetched at startup. Before each test the in-process LocalServer
 * is started and reset, the database singleton is closed, the schedule cache is cleared and two
 * static fields are nulled, so no state carries over between tests. tearDown restores the
 * AsyncTask executor and resets the server again. Background results reach the activities only
 * when the main looper is idled, either once or repeatedly through await.
 */
package com.privinex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.privinex.calendar.connect.SeleneDialogActivity;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.weather.WeatherApiClient;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.widget.CalendarWidgetService;
import com.privinex.calendar.widget.WidgetIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/** Root screens started from outside the month: weather reload, package update, Selene, notices. */
@RunWith(RobolectricTestRunner.class)
public class RootScreensTest {

    private Application app;

    @Before
    public void setUp() {
        LocalServer.start();
        // Resetting before each test keeps the request lists that the tests read limited to this
        // test's calls, which is what the get(0) and isEmpty checks depend on.
        LocalServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Closing the singleton makes the next use open the database again instead of reusing a
        // handle opened by an earlier test.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        // Process-wide statics that a test elsewhere may leave behind in this sandbox.
        WeatherLoadActivity.progressDialog = null;
        MainActivity.responseReceiver = null;
    }

    @After
    public void tearDown() {
        // The reload test swaps in its own AsyncTask executor, and this restores the default so
        // later tests run their tasks normally.
        ShadowPausedAsyncTask.reset();
        LocalServer.reset();
    }

    /** Runs the main looper until done holds, while background threads answer. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Allows at most 200 rounds with a 25 ms sleep each, about five seconds of waiting. Each
        // round first idles the main looper so callbacks posted by background threads run, and
        // only then checks done.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void widgetReloadFetchesTheForecastThenClosesAndRedrawsEveryWidget() throws Exception {
        // Turns weather on and stores area code 4410 so the activity has an area to request, and
        // the request path asserted later ends in that code.
        app.getSharedPreferences("calendar_weather_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("weather_used", true).commit();
        WeatherManager.saveSetting(app, "code", "4410");
        final List<Runnable> fetches = new ArrayList<Runnable>();
        // Collecting AsyncTask runnables instead of running them lets the test count the loads
        // that were queued, then run the one load on its own thread at a chosen moment.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        final WeatherLoadActivity activity = Robolectric.buildActivity(WeatherLoadActivity.class,
                WidgetIntents.getWeatherLoadIntent(app, true)).setup().get();
        // progressDialog is static, so a second launch can see that a load is already running.
        assertTrue(WeatherLoadActivity.progressDialog.isShowing());
        // A second tap while the forecast loads closes at once and starts no second load.
        assertTrue(Robolectric.buildActivity(WeatherLoadActivity.class,
                WidgetIntents.getWeatherLoadIntent(app, true)).setup().get().isFinishing());
        // Two launches queue exactly one fetch, and the first activity is still open while that
        // fetch waits.
        assertEquals(1, fetches.size());
        assertFalse(activity.isFinishing());

        // The queued fetch runs on a real thread and is joined, so the HTTP call to LocalServer
        // has finished before await idles the main looper and the result is delivered to the
        // activity.
        Thread background = new Thread(fetches.get(0));
        background.start();
        background.join();
        await(() -> activity.isFinishing());
        assertNull(WeatherLoadActivity.progressDialog);
        assertFalse(WeatherApiClient.isRunning());
        assertEquals("GET /weather/forecast/4410", LocalServer.requests("cdn.weather-api.example").get(0));
        assertNotNull(WeatherApiClient.readFileBytes(app.getFilesDir().getPath(), "weather"));
        // Three redraw service starts follow in order, with widget_service_type 0, 1 and 2.
        // getNextStartedService consumes them one at a time, so the order of those starts matters.
        for (int type = 0; type < 3; type++) {
            Intent redraw = shadowOf(app).getNextStartedService();
            assertEquals(CalendarWidgetService.class.getName(), redraw.getComponent().getClassName());
            assertEquals(type, redraw.getIntExtra("widget_service_type", -1));
        }
    }

    @Test
    public void reloadWithoutAnAreaStillClosesTheSpinnerWithoutARequest() throws Exception {
        // No area code is saved in this test, yet the activity must still finish and clear the
        // static dialog, and the forecast host must get no request.
        final WeatherLoadActivity activity = Robolectric.buildActivity(WeatherLoadActivity.class,
                WidgetIntents.getWeatherLoadIntent(app, false)).setup().get();
        await(() -> activity.isFinishing());
        assertNull(WeatherLoadActivity.progressDialog);
        assertTrue(LocalServer.requests("cdn.weather-api.example").isEmpty());
    }

    /**
     * Hands the broadcast to the receiver that the manifest names for it, as the system does
     * (Robolectric's own delivery drops the filters' data schemes, so it would match nothing).
     */
    private void deliver(Intent intent) throws Exception {
        // The receiver is resolved from the manifest's filters, so a filter that no longer matches
        // ends in the AssertionError below rather than passing silently. Only the first matching
        // UpdatePackageReciever entry is called, and only once.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (info.activityInfo.name.equals(UpdatePackageReciever.class.getName())) {
                new UpdatePackageReciever().onReceive(app, intent);
                return;
            }
        }
        throw new AssertionError("the manifest does not register UpdatePackageReciever for " + intent);
    }

    @Test
    public void ownPackageReplacedRecopiesAnOldStampDatabaseAndShiftsTheVersionCodes() throws Exception {
        // An empty stamp database is written at version 10 and the stored version codes start as
        // {135, 120}, so both changes made by the own-package update can be observed.
        File db = new File(CalendarDatabase.getAppDir(app), "calendar_stamp.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(db, null);
        old.setVersion(10);
        old.close();
        AppPrefs prefs = new AppPrefs(app);
        prefs.setAppVersionCodes(new int[] { 135, 120 });

        // Another app's update is not ours.
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        // An update to another package leaves the codes as they were, with the first still 135.
        assertEquals(135, new AppPrefs(app).getAppVersionCodes()[0]);

        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        int[] codes = new AppPrefs(app).getAppVersionCodes();
        // For this package the codes shift: the old current 135 moves to the second slot and the
        // current becomes 136, and the stamp database moves from version 10 to 11.
        assertEquals(136, codes[0]);
        assertEquals(135, codes[1]);
        // The database is reopened read-only so that this check cannot change the version it
        // reads.
        SQLiteDatabase stamps = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(11, stamps.getVersion());
        stamps.close();
    }

    @Test
    public void seleneCheckOnAPastDaySendsTheImportAndSelenesAnswerIsShown() throws Exception {
        // A Selene package with versionCode 6 is installed so that MainActivity finds it. The next
        // test runs without it and gets the recommend screen instead.
        PackageInfo selene = new PackageInfo();
        selene.packageName = "com.privinex.selene";
        selene.versionCode = 6;
        selene.applicationInfo = new ApplicationInfo();
        selene.applicationInfo.packageName = selene.packageName;
        shadowOf(app.getPackageManager()).installPackage(selene);
        // Window focus plus an idle lets the start sequence finish before calendarView is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page object behind calendarView is cast to its concrete type so that its listener
        // methods can be called directly.
        MainActivity$12$1 page = (MainActivity$12$1) main.calendarView;

        // A placeholder stamp put on a future day only gets a toast.
        page.onTimeChanged(System.currentTimeMillis() + 86400000L, 1);
        assertEquals(app.getString(R.string.selene_dialog_future), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        long yesterday = System.currentTimeMillis() - 86400000L;
        page.onTimeChanged(yesterday, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clearing the started services means the next service read is the import intent sent by
        // the dialog's left button.
        shadowOf(app).clearStartedServices();
        dialog.findViewById(R.id.dialog_left).performClick();
        assertFalse(dialog.isShowing());
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("com.privinex.selene", sent.getComponent().getPackageName());
        // The import goes to the Selene package with code 1, and its start date is exactly the
        // millis passed to onTimeChanged.
        assertEquals(1, sent.getIntExtra("period_import_code", -1));
        assertEquals(yesterday, sent.getLongExtra("period_start_date", 0));

        // Error code 0 shows the cancel toast and 1 shows the ok toast. Each broadcast needs an
        // idle so the registered receiver runs on the main looper.
        app.sendBroadcast(new Intent("action_put_selene_response").putExtra("PetattoToSeleneErrorCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.selene_dialog_check_cancel), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent("action_put_selene_response").putExtra("PetattoToSeleneErrorCode", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.selene_dialog_check_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSeleneItsRecommendComesOnceByItselfButOnEveryTap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity$12$1 page = (MainActivity$12$1) main.calendarView;
        // Drains the activities started during startup, so only those caused by onEditModeChanged
        // are checked below.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Screens that the start opened are not looked at here.
        }
        // The first call with false opens SeleneDialogActivity, a second call with false opens
        // nothing, and a call with true opens it again.
        page.onEditModeChanged(false);
        assertEquals(SeleneDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        page.onEditModeChanged(false);
        assertNull(shadowOf(main).getNextStartedActivity());
        page.onEditModeChanged(true);
        assertEquals(SeleneDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Serves a minimal notices XML at /information/ with the given vername and forceverup values,
     * notification and howtoversion set to 1, and an empty notices list.
     */
    private static void serveNotices(String version, String force) {
        final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><information><vername>" + version
                + "</vername><forceverup>" + force + "</forceverup><notification>1</notification>"
                + "<howtoversion>1</howtoversion><notices></notices></information>";
        LocalServer.route("static.backend.example", "/information/", ex -> LocalServer.send(ex, 200, "text/xml", xml));
    }

    @Test
    public void newerVersionInTheNoticesIsNotifiedOnceAndTheBannerClosesForGood() throws Exception {
        // Version 5.1.0 with force 0 leads to a plain version-up notification. The banner
        // preferences, with action type 1 and a site URL, make the banner show and make a tap open
        // that page.
        serveNotices("5.1.0", "0");
        new AppPrefs(app).setYokopetaImgname("hyokopeta_decopic.png");
        new AppPrefs(app).setYokopetaActionType(1);
        new AppPrefs(app).setYokopetaSiteUrl("https://play.google.com/store/apps/details?id=com.privinex.decopic");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final View banner = main.findViewById(R.id.hyoko_peta_layout);
        // Both the notification with id 0 and the visible banner are awaited, because they come
        // from separate background work.
        await(() -> shadowOf(manager).getNotification(0) != null && banner.getVisibility() == View.VISIBLE);

        Notification notice = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.versionup_msg), shadowOf(notice).getContentText().toString());
        // The notification's PendingIntent opens the market details page for this package.
        Intent market = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        main.findViewById(R.id.hyoko_peta_close_button).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Closing the banner sets the last-day close flag to true.
        assertTrue(new AppPrefs(app).getCalSlideAdCloseClickedLastday());

        // The same version on the next start is not notified again; the check runs before the
        // banner is set up, so once the banner is up again the check is done.
        manager.cancelAll();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View nextBanner = next.findViewById(R.id.hyoko_peta_layout);
        await(() -> nextBanner.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(manager).getNotification(0));

        // A tap on the banner hides it for good too, and a type 1 banner opens its page.
        new AppPrefs(app).setCalSlideAdCloseClickedLastday(false);
        next.findViewById(R.id.hyoko_peta).performClick();
        assertEquals(View.GONE, next.findViewById(R.id.hyoko_peta).getVisibility());
        assertTrue(new AppPrefs(app).getCalSlideAdCloseClickedLastday());
        assertEquals("https://play.google.com/store/apps/details?id=com.privinex.decopic",
                shadowOf(next).getNextStartedActivity().getDataString());
    }

    @Test
    public void forcedUpdateAsksWithADialogThatOnlyLeadsToTheStore() throws Exception {
        // Version 6.0.0 with force 1 gives a dialog that cannot be cancelled; its positive button
        // starts the market intent and dismisses the dialog.
        serveNotices("6.0.0", "1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertFalse(dialog.isShowing());
    }
}
