/*
 * Opens HomeeWebActivity with an entry path extra and checks that its WebView loads the configured
 * page address with that path appended. The page is then fetched from the local server to confirm
 * it links to the launcher's store page. Finally, that link is passed to the WebView's client,
 * which must take it over and start an activity for it.
 */
package com.privinex.calendar.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.privinex.calendar.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeeWebActivityTest {

    /** The settings banner opens the Homee page with its entry path; the page's store link leaves it. */
    @Test
    public void opensPageWithEntryPathAndHandsStoreLinksOn() throws Exception {
        // The local server must be running before the page address is loaded or fetched.
        LocalServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeeWebActivity.class)
                .putExtra("entryPath", "?entry=privinex-calendar-banner");
        HomeeWebActivity activity = Robolectric.buildActivity(HomeeWebActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        // The entry path is appended with no separator, so it supplies its own leading question
        // mark.
        assertEquals(activity.getString(R.string.homee_web_url) + "?entry=privinex-calendar-banner",
                shadowOf(web).getLastLoadedUrl());

        // the page the local server answers there links to the store
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // A plain HTTP GET on the loaded address; 200 shows the local server answers it.
        assertEquals(200, page.getResponseCode());
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String store = "market://details?id=" + PackageNames.launcherPackage;
        assertTrue(html.contains("href=\"" + store + "\""));
        // Returning true means the client handled the address itself and the WebView does not load
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store));
        // The handled link leaves as the data of a newly started activity.
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
