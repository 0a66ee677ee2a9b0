/*
 * Robolectric tests, run with the Japanese resource qualifier, for promotion notices. refresh()
 * runs YAINService once, as BootActivity starts it, against LocalServer and returns what was
 * posted to the notification manager. One test serves a model with percentage 0, and another
 * follows the default model from notification to PeronDialogActivity and the store link. The last
 * two build models with ModelParser and check that pickAppInfo honours date windows and the
 * display cap.
 */
package jp.co.weltalin.android.common.apn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.privinex.calendar.R;
import com.privinex.calendar.dialog.PeronDialogActivity;

import java.util.Date;
import java.util.List;

import localserver.LocalServer;

import org.apache.http.impl.cookie.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class PromotionNotifierTest {

    /**
     * Activity the service is told to launch; the tap intent of the notification must target it.
     */
    private static final ComponentName BOOT = new ComponentName("com.privinex.calendar", "com.privinex.calendar.BootActivity");

    /** Runs the refresh as BootActivity starts it and returns the notifications posted. */
    private static List<Notification> refresh() {
        LocalServer.start();
        // The service keeps its last run and locale check in statics, which outlive a test.
        ReflectionHelpers.setStaticField(YAINService.class, "lastRunDate", null);
        ReflectionHelpers.setStaticField(YAINService.class, "localeChecked", false);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher icon passed here comes back as the "NOTIFICATION_ICON" extra of the tap
        // intent.
        Intent intent = YAINService.createIntent(context, R.drawable.ic_launcher);
        intent.putExtra("EXTRA_LAUNCH_ACTIVITY_NAME", BOOT);
        // handleIntent runs the service's work on the test thread, so the notifications exist when
        // this returns.
        Robolectric.buildIntentService(YAINService.class, intent).create().handleIntent();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void percentageZeroPostsNothing() {
        // One item whose probability is 100, inside a model whose percentage is 0, so the
        // percentage alone must stop the notice.
        String model = "{\"published_date\":\"1\",\"enable\":\"true\",\"percentage\":\"0\",\"app_info_items\":["
                + item("zero", "") + "]}";
        LocalServer.start();
        LocalServer.reset();
        // Routed only for this test and cleared in finally, so the next test sees the server
        // without it.
        LocalServer.route("cdn.example", "/dl/apn/android/", ex -> LocalServer.send(ex, 200, "application/json", model));
        try {
            assertEquals(0, refresh().size());
            // Only the model was fetched; the item's icon, also on this host, was not requested.
            assertEquals(1, LocalServer.requests("cdn.example").size());
        } finally {
            LocalServer.reset();
        }
    }

    @Test
    public void servedModelEndsInNotificationWhoseTapOpensThePromotionDialog() {
        Context context = RuntimeEnvironment.getApplication();
        // No route is set, so the outcome depends on what LocalServer serves for the model and
        // icon without one.
        List<Notification> posted = refresh();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Decopic", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.getLargeIcon());
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(BOOT, tap.getComponent());
        assertTrue(PromotionDialog.hasAppInfo(tap));

        // BootActivity hands the promotion to PeronDialogActivity.
        Intent peron = new Intent(context, PeronDialogActivity.class);
        // The cast selects the Parcelable overload of putExtra.
        peron.putExtra("APP_INFO", (YAINModel.AppInfo) tap.getParcelableExtra("APP_INFO"));
        // Falls back to -1 if the tap intent lacks the icon extra.
        peron.putExtra("NOTIFICATION_ICON", tap.getIntExtra("NOTIFICATION_ICON", -1));
        ActivityController<PeronDialogActivity> controller = Robolectric.buildActivity(PeronDialogActivity.class, peron).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Decopic", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Store link for the promoted package, followed by a referrer parameter.
        assertTrue(market.getDataString().startsWith("market://details?id=com.privinex.decopic&referrer="));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }

    private static String item(String name, String extra) {
        // Every item has probability "100" and an icon on the cdn host; extra is pasted inside the
        // object, so it must begin with a comma, as in ",\"limit_cap\":\"2\"".
        return "{\"name\":\"" + name + "\",\"package\":\"com.example." + name + "\",\"title\":\"t\",\"content\":\"c\","
                + "\"probability\":\"100\",\"imageurl48\":\"http://cdn.example/i.png\"" + extra + "}";
    }

    private static YAINModel model(String... items) {
        // Unlike the served model, this one has no "percentage" field.
        return ModelParser.parse("{\"published_date\":\"1\",\"enable\":\"true\",\"app_info_items\":["
                + String.join(",", items) + "]}");
    }

    @Test
    public void onlyEntriesInsideTheirDateWindowArePicked() {
        Context context = RuntimeEnvironment.getApplication();
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        // Apache's DateUtils.formatDate writes an HTTP date in GMT; that text is what start_date
        // and end_date hold.
        String past = DateUtils.formatDate(new Date(System.currentTimeMillis() - day));
        String future = DateUtils.formatDate(new Date(System.currentTimeMillis() + day));
        YAINModel model = model(item("ended", ",\"end_date\":\"" + past + "\""),
                item("later", ",\"start_date\":\"" + future + "\""),
                item("open", ",\"start_date\":\"" + past + "\",\"end_date\":\"" + future + "\""));
        // Asking twenty times requires "open" on every call, not just on one.
        for (int i = 0; i < 20; i++) {
            assertEquals("open", model.pickAppInfo(context).getName());
        }
        // With only an ended entry, nothing can be picked and the result is null.
        assertNull(model(item("ended", ",\"end_date\":\"" + past + "\"")).pickAppInfo(context));
    }

    @Test
    public void entryIsNoLongerPickedOnceItsDisplayCapIsReached() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo required = new PackageInfo();
        required.packageName = "com.example.required";
        // The package named by find_install_app is installed so that condition holds, leaving the
        // cap as the only thing under test.
        shadowOf(context.getPackageManager()).installPackage(required);
        YAINModel model = model(item("capped", ",\"find_install_app\":\"com.example.required\",\"limit_cap\":\"2\""));
        // The count key is the name followed by the package, "capped" + "com.example.capped"; 1 is
        // under the cap of 2, so the entry is picked.
        HistoryStore.saveInt(context, "cappedcom.example.capped", 1);
        assertNotNull(model.pickAppInfo(context));
        // At 2 the count equals the cap, so the entry is no longer picked.
        HistoryStore.saveInt(context, "cappedcom.example.capped", 2);
        assertNull(model.pickAppInfo(context));
    }
}
