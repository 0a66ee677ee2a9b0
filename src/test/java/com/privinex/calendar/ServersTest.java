package com.privinex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Looper;

import com.cf.common.android.ClientConfig;
import com.cf.common.android.ClientConfigListener;
import com.cf.common.android.ClientConfigLoader;
import com.cf.common.android.HttpFetcher;
import com.cf.common.android.NoticesListener;
import com.cf.common.android.NoticesLoader;
import com.cf.common.android.NoticesResult;
import com.cf.common.android.PreferenceStore;
import com.cf.common.android.a.RequestManager;
import com.cf.common.android.a.ResultListener;
import com.privinex.calendar.ads.ScheduleAdListener;
import com.privinex.calendar.ads.ScheduleAdTask;
import com.privinex.calendar.facebook.FacebookPictureListener;
import com.privinex.calendar.facebook.FacebookUser;
import com.privinex.calendar.stamp.ImageSearchCallback;
import com.privinex.calendar.stamp.ImageSearchTask;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.weather.WeatherCallback;
import com.privinex.calendar.weather.WeatherFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** One real exchange per host of the local server replacement, through the app's own clients. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** What the clients' callbacks hand over, from whatever thread they run on. */
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    @Before
    public void startServer() {
        LocalServer.start();
        LocalServer.reset();
    }

    private Object next() throws InterruptedException {
        Object o = results.poll(20, TimeUnit.SECONDS);
        assertNotNull("no callback", o);
        return o;
    }

    /** ads.example: the schedule ad task reads the served ad list and picks its ad and image. */
    @Test
    public void scheduleAdIsChosenFromTheServedList() throws Exception {
        ScheduleAdTask task = new ScheduleAdTask(new ScheduleAdListener() {
            @Override
            public void onAdSelected(String packageId, String text, String imagePathString) {
                results.add(packageId);
                results.add(imagePathString);
            }
        });
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.privinex.calendar", next());
        assertNotNull(BitmapFactory.decodeStream(HttpFetcher.getInstance().fetch("GET", (String) next(), false).getStream()));
    }

    /** backend.example: the promo config loads as PromoManager asks for it, banner list included. */
    @Test
    public void promoConfigListsItsItems() throws Exception {
        CalendarConfig.setCalendarId("calendar");
        CalendarConfig.setBaseUrlOverride(Settings2.getServerUrl());
        CalendarConfig.getInstance().load(context, new ConfigListener() {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onError(int errorCode) {
                results.add("error " + errorCode);
            }

            @Override
            public void onSuccess(ServerResponse serverResponse) {
                results.add(serverResponse);
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        }, false);
        ServerResponse response = (ServerResponse) next();
        assertEquals("1", response.getVersion());
        HashMap<String, Object> banner = response.getResults().get(5);
        assertEquals("banner", banner.get("app_name"));
        assertEquals("banner1.png", ((List<HashMap<String, String>>) banner.get("package")).get(0).get("url"));
    }

    /** service.example: without a host override the notices come from the default host. */
    @Test
    public void noticesComeFromTheDefaultHost() throws Exception {
        NoticesLoader loader = NoticesLoader.getInstance();
        loader.setHostOverride("");
        loader.setFileName("calendar");
        loader.load(context, new NoticesListener() {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onProgress(int percent) {
                results.add("progress " + percent);
            }

            @Override
            public void onSuccess(NoticesResult result) {
                results.add(result);
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        }, true);
        NoticesResult notices = (NoticesResult) next();
        assertEquals("5.0.0", notices.getVerInfo().get("vername"));
        assertEquals("New stamps", notices.getNotices().get(1).get("title"));
        assertEquals(1, LocalServer.requests("service.example").size());
    }

    /** calendar.apps.example (https): a position near Osaka station resolves to the Osaka area. */
    @Test
    public void weatherAreaIsTheNearestKnownArea() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(34.702);
        here.setLongitude(135.496);
        WeatherFetcher.fetch(context, here, new WeatherCallback() {
            @Override
            public void onStatus(String statusMessage) {
                results.add("status " + statusMessage);
            }

            @Override
            public void onAreaSelected(String code, String name) {
                results.add(code + " " + name);
            }
        });
        assertEquals("6200 大阪", next());
        assertTrue(LocalServer.requests("calendar.apps.example").get(0).contains("lat=34.702&lon=135.496"));
    }

    /** static.backend.example: the CPI config loads as CpiAdActivity asks for it, and its order is kept. */
    @Test
    public void cpiConfigListsTheServedClients() throws Exception {
        ClientConfigLoader loader = ClientConfigLoader.getInstance();
        loader.setFileName("calendar");
        loader.setHostOverride(Settings2.getCdnUrl());
        loader.load(context, new ClientConfigListener() {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onProgress(int percent) {
                results.add("progress " + percent);
            }

            @Override
            public void onSuccess(ClientConfig result) {
                results.add(result);
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        }, true);
        ClientConfig config = (ClientConfig) next();
        assertEquals(2, config.getClients().size());
        assertEquals("com.privinex.selene", config.getClients().get(1).get("pkgname"));
        assertEquals("0,1", new PreferenceStore(context).getOrder());
    }

    /** platform.apps.example (https): the push key registration arrives with its device fields. */
    @Test
    public void notificationKeyRegistrationIsRecorded() throws Exception {
        RequestManager manager = RequestManager.getInstance();
        manager.init("app", "secret", context);
        manager.setListener(new ResultListener() {
            @Override
            public void onResult(boolean status, String tag, Object obj) {
                results.add(status + " " + tag);
            }
        });
        manager.newNotificationKeyUpdater().updateNotificationKey("calendar", "5.0.0", "uuid-1", "phone", "token-1",
                "model", "15", "1", "1", "1", "petacal");
        assertEquals("true message.postIdCode", next());
        String registration = LocalServer.records("platform.apps.example").get(0);
        assertTrue(registration, registration.contains("device_token=token-1&device_uuid=uuid-1"));
    }

    /** search.yahooapis.jp: a keyword search turns the served thumbnails into stamps. */
    @Test
    public void imageSearchGivesStampsOfTheMatchingImages() throws Exception {
        ImageSearchTask task = new ImageSearchTask(new ImageSearchCallback() {
            @Override
            public void onFailure() {
                results.add("failure");
            }

            @Override
            public void onResults(List<Stamp> stamps) {
                results.add(stamps);
            }
        }, context.getResources(), 15, 0);
        task.execute("動物");
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Stamp> stamps = (List<Stamp>) next();
        assertEquals(2, stamps.size());
        assertEquals("http://search.yahooapis.jp/images/inu.png", stamps.get(1).getLabel());
    }

    /** graph.facebook.com: a friend's picture loads as the friend list shows it. */
    @Test
    public void friendPictureLoads() throws Exception {
        new FacebookUser("100001", "Hanako Suzuki", 24, 12, 1992).loadPicture(new FacebookPictureListener() {
            @Override
            public void onPictureLoaded(Bitmap bitmap) {
                results.add(bitmap);
            }

            @Override
            public void onPictureError(String msg) {
                results.add(msg);
            }
        });
        assertEquals(50, ((Bitmap) next()).getWidth());
    }
}
