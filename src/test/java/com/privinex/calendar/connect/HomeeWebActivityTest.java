package com.privinex.calendar.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.privinex.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeeWebActivityTest {

    /** The settings banner opens the Homee page with its entry path; store links leave the page. */
    @Test
    public void opensPageWithEntryPathAndHandsStoreLinksOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeeWebActivity.class)
                .putExtra("entryPath", "?entry=privinex-calendar-banner");
        HomeeWebActivity activity = Robolectric.buildActivity(HomeeWebActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        assertEquals(activity.getString(R.string.homee_web_url) + "?entry=privinex-calendar-banner",
                shadowOf(web).getLastLoadedUrl());

        String store = "market://details?id=" + PackageNames.launcherPackage;
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store));
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
