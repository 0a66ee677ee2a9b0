/*
 * Robolectric tests for the settings grid's own items and the screens they open, driven by the
 * clicks, dialogs and JavaScript bridge calls a user triggers. Each test starts with a closed
 * CalendarDatabase, an empty Schedules cache and the US locale; the locale is put back afterwards.
 * Tests that need served content start LocalServer. Work posted to the main looper is flushed with
 * idle(), and work from other threads is awaited with waitUntil. Started activities and services
 * are read from Robolectric's queues, and the next screen is built by hand from the captured
 * intent to continue the flow.
 */
package com.privinex.calendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privinex.calendar.PromoManager;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.facebook.BirthdaySettingFacebookFriendDialogActivity;
import com.privinex.calendar.facebook.BirthdaySettingFacebookRemoveDialogActivity;
import com.privinex.calendar.stamp.StampPreferences;

import java.util.Locale;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings grid's own items (banner, share, version, contact) and the screens beside it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuScreensTest {

    /**
     * The shared application whose started-activity and started-service queues the tests read and
     * drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default locale at construction, restored after each test because Locale.setDefault affects
     * the whole JVM.
     */
    private final Locale saved = Locale.getDefault();

    @Before
    public void freshDatabase() {
        // CalendarDatabase and Schedules keep static state, so closing and clearing them here
        // keeps one test's data out of the next.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private static void idle() {
        // Runs every task posted to the main looper so far, including those posted by the tasks it
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Checks up to 300 times, 20 ms apart (about 6 seconds), running main-looper tasks between
        // checks so background work can post its results. It returns quietly on timeout and leaves
        // the following assertions to fail.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Drains the started-activity queue until an intent for the given class turns up. Intents for
     * other classes ahead of it are discarded, and null means none was found.
     */
    private Intent nextStarted(Class<?> type) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    /**
     * current_calendar_type 0 is passed the same way wherever these tests open the grid.
     */
    private SettingsActivity openGrid() {
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("current_calendar_type", 0);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static void tapGrid(SettingsActivity a, int id) {
        GridView grid = (GridView) a.findViewById(R.id.myGrid);
        // Items are found by their SettingsItem id rather than by position, then clicked at the
        // position where they sit; an unknown id fails the test.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((SettingsItem) grid.getAdapter().getItem(i)).getId() == id) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no grid item " + id);
    }

    private static void runService(Intent intent) {
        // Creates the service and calls onHandleIntent directly, so the download is finished when
        // this returns.
        Robolectric.buildService(FileDLService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Loads the served promo config as the start does; returns the banner download it asks for. */
    private Intent fetchPromosForTheBannerDownload() throws Exception {
        // fetchPromos answers asynchronously, so the started-service queue is polled until the
        // banner download request appears.
        new PromoManager(app).fetchPromos(app);
        final Intent[] download = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            // Only a service intent without a type extra counts as the banner download; any other
            // started service is consumed and skipped.
            if (i != null && i.getStringExtra("type") == null) download[0] = i;
            return download[0] != null;
        });
        // The served config must ask for banner1.png.
        assertEquals("banner1.png", download[0].getStringExtra("url"));
        return download[0];
    }

    @Test
    public void servedBannerShowsOnTheGridAndItsTapOffersTheInstall() throws Exception {
        LocalServer.start();
        // The banner is downloaded before the grid opens, so the grid finds the file and shows the
        // banner.
        runService(fetchPromosForTheBannerDownload());

        SettingsActivity a = openGrid();
        assertEquals(View.VISIBLE, a.findViewById(R.id.multibanner).getVisibility());
        ImageView banner = (ImageView) a.findViewById(R.id.bannerimage);
        assertTrue(banner.getDrawable() instanceof BitmapDrawable);
        // The banner tap opens an install dialog rather than going to the store directly. The
        // dialog's left button starts an ACTION_VIEW with the store link and its referrer.
        banner.performClick();
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.app_title_decopic), ((TextView) install.findViewById(R.id.title)).getText().toString());
        install.findViewById(R.id.dialog_left).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.privinex.decopic&referrer=petacal_setting_banner", view.getDataString());
    }

    @Test
    public void bannerWhoseFileIsMissingIsHiddenAndDownloadedAgainNextTime() throws Exception {
        LocalServer.start();
        // Here the download is never run, so the file is missing. The grid hides the banner, and
        // the next fetch requests the same download again.
        assertNotNull(fetchPromosForTheBannerDownload());
        assertEquals(View.GONE, openGrid().findViewById(R.id.multibanner).getVisibility());
        assertNotNull(fetchPromosForTheBannerDownload());
    }

    @Test
    public void tellAFriendSendsTheInviteToTheChosenApp() {
        // Registers a package with the package manager so the share dialog offers it; with it
        // installed the dialog lists two targets.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        shadowOf(app.getPackageManager()).installPackage(line);
        SettingsActivity a = openGrid();
        tapGrid(a, 2);
        ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals(2, targets.getAdapter().getCount());
        // Picking the first target sends an ACTION_SENDTO aimed at that package, carrying
        // ShareHelper's share text.
        targets.performItemClick(null, 0, 0);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("jp.naver.line.android", send.getPackage());
        assertEquals(com.privinex.calendar.share.ShareHelper.buildAppShareText(a), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tellAFriendWithNoShareAppFallsBackToMailAndRaisesTheStampHistory() {
        // With no extra share app installed no chooser is shown, and a mail intent with the store
        // link starts at once.
        SettingsActivity a = openGrid();
        int before = new StampPreferences(a).getHistoryMax();
        tapGrid(a, 2);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
        // The stamp history max must rise after sharing unless it already stood at 45 or more.
        assertTrue(before >= 45 || new StampPreferences(a).getHistoryMax() > before);
    }

    @Test
    public void versionDialogOffersTheStoreUntilTheNoticesSayTheAppIsCurrent() {
        SettingsActivity a = openGrid();
        // Item 7 opens the version dialog. The first time its single-content layout is hidden, and
        // the left button opens the store page for this package.
        tapGrid(a, 7);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.single_content).getVisibility());
        d.findViewById(R.id.dialog_left).performClick();
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());

        // After setAppVersion(a, 1) the dialog shows the single-content layout instead. Its centre
        // button only dismisses it.
        SettingsPreferences.setAppVersion(a, 1);
        tapGrid(a, 7);
        d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.double_content).getVisibility());
        d.findViewById(R.id.dialog_center).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void japaneseContactOpensTheFormAndTheFaqContactComposesTheInquiryMail() {
        // With the Japanese locale the contact item opens the feedback form URL rather than
        // composing a mail.
        Locale.setDefault(Locale.JAPAN);
        SettingsActivity a = openGrid();
        tapGrid(a, 8);
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(a.getString(R.string.feedback_form_url), form.getDataString());

        FAQSettingActivity faq = Robolectric.buildActivity(FAQSettingActivity.class).setup().get();
        // The FAQ page's JavaScript object is fetched by its bridge name, petacalandroid.
        // setContact is called by reflection because only an Object is returned.
        Object bridge = shadowOf((WebView) faq.findViewById(R.id.faqweb)).getJavascriptInterface("petacalandroid");
        try {
            bridge.getClass().getMethod("setContact").invoke(bridge);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
        // The confirm activity is built from the intent the bridge started. Its first
        // AlertDialog's negative button leads to a second dialog, which holds the domain view.
        ActivityController<SettingsContactConfirmDialogActivity> c =
                Robolectric.buildActivity(SettingsContactConfirmDialogActivity.class, nextStarted(SettingsContactConfirmDialogActivity.class)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        View domain = ShadowDialog.getLatestDialog().findViewById(R.id.settings_contact_domain);
        // A lone ACTION_UP on the domain view copies its text to the clipboard, sends the inquiry
        // mail and finishes the confirm activity.
        domain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("backend.example", ((android.text.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        Intent mail = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(a.getString(R.string.inquiry_mail_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject must end with the settings inquiry type in square brackets.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("[" + com.privinex.calendar.util.FeedbackHelper.INQUIRY_TYPE_SETTINGS + "]"));
        assertTrue(c.get().isFinishing());
    }

    /**
     * Sends a single ACTION_DOWN at (x, y); the widget guide turns pages or closes on the down
     * event.
     */
    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static int shownWidth(ImageView v) {
        // Width of the bitmap currently shown, used to check that a downloaded 90 px page is on
        // screen.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void widgetHowtoStepsThroughTheDownloadedPagesThenCloses() {
        LocalServer.start();
        runService(new Intent(app, FileDLService.class).putExtra("type", "howto"));
        // Grid item 12 starts WidgetSettingActivity, which is then built from the intent the grid
        // started.
        tapGrid(openGrid(), 12);
        WidgetSettingActivity w = Robolectric.buildActivity(WidgetSettingActivity.class, nextStarted(WidgetSettingActivity.class)).setup().get();
        ImageView page = (ImageView) w.findViewById(R.id.settings_widget_img);
        assertEquals(90, shownWidth(page));
        // Touches at the left edge, halfway down, step through the pages. Two steps still show a
        // 90 px page and leave the screen open; the third finishes it.
        touch(page, 10, w.display.getHeight() / 2);
        touch(page, 10, w.display.getHeight() / 2);
        assertEquals(90, shownWidth(page));
        assertFalse(w.isFinishing());
        touch(page, 10, w.display.getHeight() / 2);
        assertTrue(w.isFinishing());

        // Built without the grid's intent; a touch one pixel inside the top-right corner finishes
        // it at once.
        WidgetSettingActivity corner = Robolectric.buildActivity(WidgetSettingActivity.class).setup().get();
        touch(corner.findViewById(R.id.settings_widget_img), corner.display.getWidth() - 1, 1);
        assertTrue(corner.isFinishing());
    }

    @Test
    public void appsPageInstallLinkOpensTheStoreAndSeleneGetsItsOwnDialog() throws Exception {
        LocalServer.start();
        tapGrid(openGrid(), 4);
        AppsActivity a = Robolectric.buildActivity(AppsActivity.class, nextStarted(AppsActivity.class)).setup().get();
        WebView web = (WebView) a.findViewById(R.id.web_view);
        // Fetches the page the WebView last loaded straight from LocalServer and pulls out the
        // href values in page order.
        String page = new java.util.Scanner(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        java.util.regex.Matcher links = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(links.find());
        // true means the app handles the link itself: the first link opens an install dialog, and
        // its left button opens the store page.
        assertTrue(client.shouldOverrideUrlLoading(web, links.group(1)));
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.app_title_decopic), ((TextView) install.findViewById(R.id.title)).getText().toString());
        install.findViewById(R.id.dialog_left).performClick();
        assertEquals("market://details?id=com.privinex.decopic", shadowOf(a).getNextStartedActivity().getDataString());

        assertTrue(links.find());
        // The second link starts SeleneDialogActivity instead of a dialog.
        assertTrue(client.shouldOverrideUrlLoading(web, links.group(1)));
        assertNotNull(nextStarted(com.privinex.calendar.connect.SeleneDialogActivity.class));
        // Any other URL is left to the WebView. A load error for it finishes the activity once the
        // looper runs.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://backend.example/other"));
        client.onReceivedError(web, -2, "unreachable", "http://backend.example/other");
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void appsPageOfflineRetriesUntilTheLimitThenCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen find no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<AppsActivity> c = Robolectric.buildActivity(AppsActivity.class).setup();
        final AppsActivity a = c.get();
        // Lowered before the checks run, so the screen gives up after two failed checks. It then
        // shows the network error toast and finishes; the loading dialog is shown until then.
        a.retryLimit = 2;
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        waitUntil(a::isFinishing);
        assertEquals(2, a.failedChecks);
        assertEquals(a.getString(R.string.network_error_msg), ShadowToast.getTextOfLatestToast());
        // Runs the rest of the lifecycle so the activity is destroyed before the next test.
        c.pause().stop().destroy();
    }

    @Test
    public void externalCalendarChoiceAndIconToggleAreStored() {
        SettingsListActivity list = Robolectric.buildActivity(SettingsListActivity.class).setup().get();
        // The external row starts its screen for a result, and ExternalSettingActivity is built
        // from that request's intent.
        list.findViewById(R.id.settings_external).findViewById(R.id.settings_button).performClick();
        ExternalSettingActivity e = Robolectric.buildActivity(ExternalSettingActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        boolean shown = Settings2.load(app).isExternalIconShown();
        e.findViewById(R.id.external_google).performClick();
        // The Google choice stores source type 1 and the toggle inverts the icon flag. The knob
        // then sits right if the icon is now shown and left if it is now hidden.
        e.findViewById(R.id.icon_toggle_background).performClick();
        assertEquals(1, Settings2.load(app).getExternalSourceType());
        assertEquals(!shown, Settings2.load(app).isExternalIconShown());
        android.widget.FrameLayout.LayoutParams knob =
                (android.widget.FrameLayout.LayoutParams) e.findViewById(R.id.icon_toggle_foreground).getLayoutParams();
        assertEquals(shown ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT, knob.gravity);
        // The none choice stores source type 0.
        e.findViewById(R.id.external_none).performClick();
        assertEquals(0, Settings2.load(app).getExternalSourceType());
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void birthdayScreenImportsThroughItsDialogsAndRemovalUnlinks() throws Exception {
        LocalServer.start();
        final BirthdaySettingActivity b = Robolectric.buildActivity(BirthdaySettingActivity.class).setup().get();
        final ShadowActivity screen = shadowOf(b);
        // No stored token, so the screen opens in its logged-off layout.
        assertEquals(View.VISIBLE, visibility(b, R.id.settings_birthday_facebook_layout_logoff));
        // Sync on starts the friend dialog for a result from another thread, so the request is
        // polled. The screen has already switched to its logged-in layout.
        b.findViewById(R.id.settings_birthday_facebook_sync_on).performClick();
        final ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (asked[0] = screen.getNextStartedActivityForResult()) != null);
        assertEquals(BirthdaySettingFacebookFriendDialogActivity.class.getName(), asked[0].intent.getComponent().getClassName());
        assertEquals(View.VISIBLE, visibility(b, R.id.settings_birthday_facebook_layout_login));

        ActivityController<BirthdaySettingFacebookFriendDialogActivity> friends =
                Robolectric.buildActivity(BirthdaySettingFacebookFriendDialogActivity.class, asked[0].intent).setup();
        final AlertDialog[] list = new AlertDialog[1];
        // The friend dialog shows a ProgressDialog first; polling goes on until a different
        // AlertDialog, the friend list, is the latest one.
        waitUntil(() -> (list[0] = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()) != null
                && !(list[0] instanceof android.app.ProgressDialog));
        list[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The friend dialog's result is handed back to the birthday screen by hand, as the system
        // would on return.
        screen.receiveResult(asked[0].intent, Activity.RESULT_OK, shadowOf(friends.get()).getResultIntent());
        // Done once a last sync time is stored and the last-update area is visible; an access
        // token must also be stored.
        waitUntil(() -> Settings2.load(app).getBirthdayFacebookLastSyncUnixTime() > 0 && visibility(b, R.id.settings_birthday_facebook_last_update_area) == View.VISIBLE);
        assertTrue(Settings2.load(app).getBirthdayFacebookAccessToken().length() > 0);
        // The next occurrence of the served friend's birthday, moved a year ahead when this year's
        // has passed; that day must hold exactly one schedule naming the friend.
        java.util.Calendar christmasEve = java.util.Calendar.getInstance();
        christmasEve.set(java.util.Calendar.MONTH, java.util.Calendar.DECEMBER);
        christmasEve.set(java.util.Calendar.DAY_OF_MONTH, 24);
        if (christmasEve.before(java.util.Calendar.getInstance())) christmasEve.add(java.util.Calendar.YEAR, 1);
        assertEquals(1, Schedules.getOrCreateDay(app, christmasEve.getTime()).getSchedules().size());
        assertTrue(Schedules.getOrCreateDay(app, christmasEve.getTime()).getSchedule(0).getContent().contains("Hanako Suzuki"));

        // Sync off asks through the remove dialog. Its left button confirms, and the returned
        // result clears the token and removes the imported schedule.
        b.findViewById(R.id.settings_birthday_facebook_sync_off).performClick();
        asked[0] = screen.getNextStartedActivityForResult();
        assertEquals(BirthdaySettingFacebookRemoveDialogActivity.class.getName(), asked[0].intent.getComponent().getClassName());
        BirthdaySettingFacebookRemoveDialogActivity remove =
                Robolectric.buildActivity(BirthdaySettingFacebookRemoveDialogActivity.class, asked[0].intent).setup().get();
        remove.dialog.findViewById(R.id.dialog_left).performClick();
        idle();
        screen.receiveResult(asked[0].intent, Activity.RESULT_OK, shadowOf(remove).getResultIntent());
        waitUntil(() -> visibility(b, R.id.settings_birthday_facebook_layout_logoff) == View.VISIBLE);
        assertEquals("", Settings2.load(app).getBirthdayFacebookAccessToken());
        // Cleared so the day is read again from the database rather than served from the cache.
        Schedules.clearCache();
        assertEquals(0, Schedules.getOrCreateDay(app, christmasEve.getTime()).getSchedules().size());
    }

    @Test
    public void importDialogCancelKeepsAnExistingLinkAndItsFailureUnlinks() {
        // A stored token makes the screen open in its logged-in layout.
        Settings2.load(app).setBirthdayFacebookAccessToken("100000");
        BirthdaySettingActivity b = Robolectric.buildActivity(BirthdaySettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(b, R.id.settings_birthday_facebook_layout_login));
        // Results arrive under request code 100: import result 0 leaves the token as it was, and
        // result 2 clears it to an empty string.
        b.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("result_facebook_import_dialog", 0));
        assertEquals("100000", Settings2.load(app).getBirthdayFacebookAccessToken());
        b.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("result_facebook_import_dialog", 2));
        assertEquals("", Settings2.load(app).getBirthdayFacebookAccessToken());
    }
}
