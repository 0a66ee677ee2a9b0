/*
 * Robolectric tests that drive the analytics pipeline from logging to the log host. An event is
 * logged through SensBeaconer, or by a real activity and a widget update, and lands as rows in the
 * SQLite event buffer. SmartSensor.flush2 then sends those rows, and LocalServer keeps each batch
 * and request that reaches the host for the assertions. Setup resets the server and waits until
 * the queue exists and no send is running, so each test starts with an idle sender. waitFor polls
 * a condition while idling the main looper, and the last test checks the day/week visit value with
 * the default time zone swapped and put back.
 */
package jp.co.weltalin.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.privinex.calendar.settings.SettingsListActivity;
import com.privinex.calendar.widget.CalendarWidget;

import java.lang.reflect.Field;
import java.util.ArrayList;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconSendTest {

    /**
     * Host name under which LocalServer records requests and batches; both the routes and the
     * lookups in these tests use it.
     */
    private static final String HOST = "logql.example";

    @Before
    public void startSensor() throws Exception {
        LocalServer.start();
        // Reset right after start so that counts such as "one batch" or "one request" refer only
        // to this test's traffic.
        LocalServer.reset();
        // PetacalApplication.onCreate has started the sensor through TrackingHelper.initTracking.
        assertTrue(SmartSensor.getInstance().isStarted());
        // A send started while the app came up would otherwise finish during the test, adding a
        // batch or deleting rows the test is counting.
        waitFor(() -> AppConfig.getInstance().getQueue() != null && !YqlLogSender.isSending());
    }

    @After
    public void resetServer() {
        // Also reset afterwards so a route set by one test, such as the 503 below, does not answer
        // the next test's requests.
        LocalServer.reset();
    }

    private static int rows() {
        // Row count of the persistent queue; the cast fails if the configured queue is not a
        // SqliteEventBuffer.
        return ((SqliteEventBuffer) AppConfig.getInstance().getQueue()).getRowCount();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fifteen-second deadline; the assert below fails with "timed out" only once the condition
        // is still false after it.
        long until = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            // Runs work posted to the main looper, which Robolectric does not run by itself, then
            // sleeps so background threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void logClickAndFlush() throws Exception {
        // Taken before logging so the wait below checks for a new row even when rows from app
        // startup are already queued.
        final int before = rows();
        // Space id 2080000001 and section "ad_cat" are what the first test later reads back as "s"
        // and "ci.sec".
        new SensBeaconer(RuntimeEnvironment.getApplication(), "", "2080000001").logClick("", "ad_cat", "cat_img", "", null);
        waitFor(() -> rows() > before);
        // flush2 must report true; a false return fails the test here, before any wait on the
        // server.
        assertTrue(SmartSensor.getInstance().flush2());
    }

    @Test
    public void loggedClickReachesTheServerAsOneBatchAndIsDeletedOn200() throws Exception {
        logClickAndFlush();
        // Rows reaching zero is the sign that the 200 answer led the sender to delete what it
        // sent.
        waitFor(() -> rows() == 0);
        List<String> batches = LocalServer.records(HOST);
        assertEquals(1, batches.size());
        JSONObject batch = new JSONObject(batches.get(0));
        // Takes the last record of the batch, the click logged last; any earlier records in the
        // same batch are not checked.
        JSONObject record = batch.getJSONArray("r").getJSONObject(batch.getJSONArray("r").length() - 1);
        assertEquals("cl", record.getString("t"));
        assertEquals("2080000001", record.getString("s"));
        assertEquals("ad_cat", record.getJSONObject("ci").getString("sec"));
        assertEquals("android", batch.getJSONObject("bp").getString("_os"));
        assertEquals("com.privinex.calendar", batch.getJSONObject("bp").getString("service"));
        // The first request to the host must carry yhlCompressed=1 in what LocalServer recorded
        // for it.
        assertTrue(LocalServer.requests(HOST).get(0).contains("yhlCompressed=1"));
    }

    @Test
    public void rowsStayWhenTheServerFailsWith5xx() throws Exception {
        // Every request to the log path on this host is answered 503 with the body "busy".
        LocalServer.route(HOST, "/v1/public/yql", ex -> LocalServer.send(ex, 503, "text/plain", "busy"));
        logClickAndFlush();
        // Exactly one request seen and the sender idle means the failed attempt has fully ended
        // before rows are counted.
        waitFor(() -> LocalServer.requests(HOST).size() == 1 && !YqlLogSender.isSending());
        assertTrue(rows() >= 1);
    }

    /** Each record the host received as "type space event widget", e.g. "ev 2080000100 yssensanalytics_bgqueue 7". */
    private static List<String> received() throws Exception {
        List<String> seen = new ArrayList<String>();
        for (String batch : LocalServer.records(HOST)) {
            JSONArray records = new JSONObject(batch).getJSONArray("r");
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                // Records without "pp" get an empty object, so optString yields "" for both keys.
                JSONObject pp = r.optJSONObject("pp") == null ? new JSONObject() : r.getJSONObject("pp");
                // Trim drops the trailing spaces left by empty fields: a page view with no "pp"
                // becomes "lv 2080000100  " and then "lv 2080000100", and a dwell event with "_E"
                // but no "__cntid" ends as "ev 2080000100 yssensanalytics_dwell".
                seen.add((r.getString("t") + " " + r.getString("s") + " " + pp.optString("_E") + " " + pp.optString("__cntid")).trim());
            }
        }
        return seen;
    }

    /** The app's own logs under its space ids: a screen's page view and session, a widget update's count. */
    @Test
    public void appSessionPageViewAndWidgetCountReachTheServer() throws Exception {
        // Activities of earlier tests in this JVM never stopped; the app session starts afresh as in a new process.
        Field active = SensAnalytics.class.getDeclaredField("activeCount");
        // The field is private and static, so it is made accessible and set with a null target.
        active.setAccessible(true);
        active.setInt(null, 0);
        // setup takes the activity through create, start and resume, and pause and stop then end
        // the screen, giving the page view and dwell records.
        Robolectric.buildActivity(SettingsListActivity.class).setup().pause().stop();
        // Widget id 7 in the update broadcast is the value expected later as "__cntid" on the
        // bgqueue event.
        new CalendarWidget().onReceive(RuntimeEnvironment.getApplication(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7 }));

        waitFor(() -> {
            // Flushing on every poll sends records that reach the buffer after an earlier flush,
            // such as those the activity and widget write from other threads.
            SmartSensor.getInstance().flush2();
            List<String> seen = received();
            return seen.contains("lv 2080000100") && seen.contains("ev 2080000100 yssensanalytics_dwell")
                    && seen.contains("ev 2080000100 yssensanalytics_bgqueue 7");
        });
    }

    /** The day after a daylight saving switch is one day later, so its visit bit is recorded. */
    @Test
    public void visitTheDayAfterADaylightSavingSwitchIsRecorded() {
        TimeZone zone = TimeZone.getDefault();
        // Clocks move forward in this zone on the earlier date passed below, so the two dates are
        // one calendar day apart but only 23 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("20240311:11", new AnalyticsImpl().buildDayWeekValue("20240311", "20240310", "1", 'd'));
        } finally {
            // Restored in finally so later tests in the same JVM keep the original default zone
            // even if the assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
