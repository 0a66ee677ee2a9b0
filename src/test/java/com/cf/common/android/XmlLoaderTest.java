package com.cf.common.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notices load through XmlLoader: cache file, refresh, HTTP error and a broken body. */
@RunWith(RobolectricTestRunner.class)
public class XmlLoaderTest {
    private static final String HOST = "static.backend.example";
    private static final String PATH = "/information/1.0.0/xml/android/";

    private Context context;
    private File cache;
    private final Outcome outcome = new Outcome();

    @Before
    public void setUp() {
        LocalServer.start();
        LocalServer.reset();
        context = RuntimeEnvironment.getApplication();
        cache = context.getFileStreamPath("notices_list.xml");
        NoticesLoader.getInstance().setHostOverride("http://" + HOST);
        NoticesLoader.getInstance().setFileName("calendar");
    }

    @After
    public void tearDown() {
        LocalServer.reset();
    }

    @Test
    public void cachedFileIsReadWithoutRequest() throws Exception {
        write(cache, notices("1.2.0", "cached"));
        load(false);
        assertEquals("success", outcome.event);
        assertEquals("cached", outcome.result.getNotices().get(0).get("title"));
        assertEquals("1.2.0", outcome.result.getVerInfo().get("vername"));
        assertTrue(LocalServer.requests(HOST).isEmpty());
    }

    @Test
    public void refreshDownloadsAndReplacesTheCache() throws Exception {
        write(cache, notices("1.0.0", "old"));
        serve(200, notices("2.0.0", "fresh"));
        load(true);
        assertEquals("success", outcome.event);
        assertEquals("fresh", outcome.result.getNotices().get(0).get("title"));
        assertEquals(notices("2.0.0", "fresh"), new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
        List<String> requests = LocalServer.requests(HOST);
        assertEquals("GET " + PATH + "calendar.xml", requests.get(0));
    }

    @Test
    public void errorStatusIsReportedAndTheCacheKept() throws Exception {
        write(cache, notices("1.0.0", "old"));
        serve(404, "missing");
        load(true);
        assertEquals("progress 404", outcome.event);
        assertArrayEquals(notices("1.0.0", "old").getBytes("UTF-8"), Files.readAllBytes(cache.toPath()));
    }

    @Test
    public void brokenBodyIsAFailure() throws Exception {
        cache.delete();
        serve(200, "<notices><notice><title>cut");
        load(true);
        assertEquals("failure", outcome.event);
    }

    private void load(boolean refresh) throws InterruptedException {
        NoticesLoader.getInstance().load(context, outcome, refresh);
        assertTrue("no callback", outcome.done.await(20, TimeUnit.SECONDS));
    }

    private static void serve(final int status, final String body) {
        LocalServer.route(HOST, PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                LocalServer.send(ex, status, "text/xml", body);
            }
        });
    }

    private static String notices(String version, String title) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><notices><vername>" + version + "</vername>"
                + "<notice><title>" + title + "</title><text>t</text><year>2024</year><month>1</month>"
                + "<day>2</day></notice></notices>";
    }

    private static void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static class Outcome implements NoticesListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String event;
        volatile NoticesResult result;

        @Override
        public void onStart() {
            finish("start");
        }

        @Override
        public void onProgress(int status) {
            finish("progress " + status);
        }

        @Override
        public void onSuccess(NoticesResult r) {
            result = r;
            finish("success");
        }

        @Override
        public void onFailure() {
            finish("failure");
        }

        private void finish(String e) {
            if (event == null) {
                event = e;
            }
            done.countDown();
        }
    }
}
