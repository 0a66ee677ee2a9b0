package jp.co.weltalin.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconSendTest {

    private static final String HOST = "logql.example";

    @Before
    public void startSensor() throws Exception {
        LocalServer.start();
        LocalServer.reset();
        // PetacalApplication.onCreate has started the sensor through TrackingHelper.initTracking.
        assertTrue(SmartSensor.getInstance().isStarted());
        waitFor(() -> AppConfig.getInstance().getQueue() != null && !YqlLogSender.isSending());
    }

    @After
    public void resetServer() {
        LocalServer.reset();
    }

    private static int rows() {
        return ((SqliteEventBuffer) AppConfig.getInstance().getQueue()).getRowCount();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void logClickAndFlush() throws Exception {
        final int before = rows();
        new SensBeaconer(RuntimeEnvironment.getApplication(), "", "2080000001").logClick("", "ad_cat", "cat_img", "", null);
        waitFor(() -> rows() > before);
        assertTrue(SmartSensor.getInstance().flush2());
    }

    @Test
    public void loggedClickReachesTheServerAsOneBatchAndIsDeletedOn200() throws Exception {
        logClickAndFlush();
        waitFor(() -> rows() == 0);
        List<String> batches = LocalServer.records(HOST);
        assertEquals(1, batches.size());
        JSONObject batch = new JSONObject(batches.get(0));
        JSONObject record = batch.getJSONArray("r").getJSONObject(batch.getJSONArray("r").length() - 1);
        assertEquals("cl", record.getString("t"));
        assertEquals("2080000001", record.getString("s"));
        assertEquals("ad_cat", record.getJSONObject("ci").getString("sec"));
        assertEquals("android", batch.getJSONObject("bp").getString("_os"));
        assertEquals("com.privinex.calendar", batch.getJSONObject("bp").getString("service"));
        assertTrue(LocalServer.requests(HOST).get(0).contains("yhlCompressed=1"));
    }

    @Test
    public void rowsStayWhenTheServerFailsWith5xx() throws Exception {
        LocalServer.route(HOST, "/v1/public/yql", ex -> LocalServer.send(ex, 503, "text/plain", "busy"));
        logClickAndFlush();
        waitFor(() -> LocalServer.requests(HOST).size() == 1 && !YqlLogSender.isSending());
        assertTrue(rows() >= 1);
    }
}
