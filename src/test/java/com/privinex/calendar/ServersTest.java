/*
 * Exercises each host that LocalServer answers through the app's real network clients: the ad
 * task, config loader, fireworks fetcher, notices loader, push key registration, image search and
 * profile picture. Every callback pushes what it received into one blocking queue, and next()
 * takes items in arrival order, so the assertions run on the test thread whatever thread the
 * client calls back on. Clients built on AsyncTask are executed, joined with get(), and then the
 * main looper is idled so that callbacks posted to the main thread run.
 */
package com.privinex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.cf.common.android.HttpFetcher;
import com.cf.common.android.NoticesListener;
import com.cf.common.android.NoticesLoader;
import com.cf.common.android.NoticesResult;
import com.cf.common.android.a.RequestManager;
import com.cf.common.android.a.ResultListener;
import com.privinex.calendar.ads.ScheduleAdListener;
import com.privinex.calendar.ads.ScheduleAdTask;
import com.privinex.calendar.facebook.FacebookPictureListener;
import com.privinex.calendar.facebook.FacebookUser;
import com.privinex.calendar.fireworks.FireworkEvent;
import com.privinex.calendar.fireworks.FireworksFetcher;
import com.privinex.calendar.fireworks.FireworksImportCallback;
import com.privinex.calendar.stamp.ImageSearchCallback;
import com.privinex.calendar.stamp.ImageSearchTask;
import com.privinex.calendar.stamp.Stamp;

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
        // Waits up to 20 seconds for the next item. A null after the timeout fails with "no
        // callback".
        Object o = results.poll(20, TimeUnit.SECONDS);
        assertNotNull("no callback", o);
        return o;
    }

    /** ads.example: the schedule ad task reads the served ad list and picks its ad and image. */
    @Test
    public void scheduleAdIsChosenFromTheServedList() throws Exception {
        // The listener queues two items, so the two next() calls below read the package id first
        // and the image path second.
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
        assertEquals("com.privinex.memora", next());
        // The chosen image path is fetched through HttpFetcher and decoded, and a non-null Bitmap
        // shows that the served bytes form an image.
        assertNotNull(BitmapFactory.decodeStream(HttpFetcher.getInstance().fetch("GET", (String) next(), false).getStream()));
    }

    /** backend.example: the promo config loads as PromoManager asks for it, banner list included. */
    @Test
    public void promoConfigListsItsItems() throws Exception {
        // The calendar id and base URL override point the config load at Settings2.getServerUrl().
        CalendarConfig.setCalendarId("calendar");
        CalendarConfig.setBaseUrlOverride(Settings2.getServerUrl());
        // The first queued item is cast to ServerResponse, so the test relies on no "start" or
        // error entry being queued before the success.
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
        // Entry 6 of the results is the banner entry, and the first item of its package list has
        // the url banner1.png.
        HashMap<String, Object> banner = response.getResults().get(6);
        assertEquals("banner", banner.get("app_name"));
        assertEquals("banner1.png", ((List<HashMap<String, String>>) banner.get("package")).get(0).get("url"));
    }

    /** backend.example: the region's served fireworks arrive, events of one day merged into one. */
    @Test
    public void fireworksOfTheRegionArriveMergedByDay() throws Exception {
        FireworksFetcher fetcher = new FireworksFetcher();
        // Loads region 3. Two events remain after the merge: the second event's description starts
        // with a shared title and still contains the name of one of the merged events.
        fetcher.fetch(context, 3, new FireworksImportCallback() {
            @Override
            public void onCompleted() {
                results.add("completed");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }

            @Override
            public void onNoEvents() {
                results.add("no events");
            }
        });
        assertEquals("completed", next());
        List<FireworkEvent> events = fetcher.getEvents();
        assertEquals(2, events.size());
        assertTrue(events.get(0).describe().startsWith("隅田川花火大会\n"));
        assertTrue(events.get(1).describe().startsWith("花火大会\n"));
        assertTrue(events.get(1).describe().contains("江戸川区花火大会"));
    }

    /** service.example: without a host override the notices come from the default host. */
    @Test
    public void noticesComeFromTheDefaultHost() throws Exception {
        NoticesLoader loader = NoticesLoader.getInstance();
        // An empty override selects the default host, and exactly one request must be recorded at
        // service.example.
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
        // As with the config load, the first queued item is cast to NoticesResult, so no "start"
        // or "progress" entry may be queued before the success.
        NoticesResult notices = (NoticesResult) next();
        assertEquals("5.0.0", notices.getVerInfo().get("vername"));
        assertEquals("New stamps", notices.getNotices().get(1).get("title"));
        assertEquals(1, LocalServer.requests("service.example").size());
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
        // The listener queues "status tag", and a successful registration reports tag
        // message.postIdCode.
        manager.newNotificationKeyUpdater().updateNotificationKey("calendar", "5.0.0", "uuid-1", "phone", "token-1",
                "model", "15", "1", "1", "1", "petacal");
        assertEquals("true message.postIdCode", next());
        String registration = LocalServer.records("platform.apps.example").get(0);
        // The first record for this host must contain device_token and device_uuid as adjacent
        // form pairs in that order.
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
        // The search for the keyword yields two stamps, and the second stamp's label is the full
        // thumbnail URL.
        List<Stamp> stamps = (List<Stamp>) next();
        assertEquals(2, stamps.size());
        assertEquals("http://search.yahooapis.jp/images/inu.png", stamps.get(1).getLabel());
    }

    /** graph.facebook.com: a friend's picture loads as the friend list shows it. */
    @Test
    public void friendPictureLoads() throws Exception {
        // The listener queues either a Bitmap or an error message, so if the error path runs, the
        // cast below throws a ClassCastException. A width of 50 confirms that the served picture
        // was decoded.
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
