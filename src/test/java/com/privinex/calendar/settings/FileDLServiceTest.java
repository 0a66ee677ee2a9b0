/*
 * Runs FileDLService.onHandleIntent synchronously against LocalServer, which setUp starts, and
 * checks what lands in the service's files directory and in AppPrefs. The howto download depends
 * on the default Locale. Each test sets the locale, and restoreLocale puts it back because
 * Locale.setDefault changes it for the whole JVM.
 */
package com.privinex.calendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.privinex.calendar.util.AppPrefs;

import java.io.File;
import java.util.Locale;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Downloads of how-to pages and menu banners from the local server replacement. */
@RunWith(RobolectricTestRunner.class)
public class FileDLServiceTest {

    /**
     * Captured at construction, before any test changes the locale.
     */
    private final Locale saved = Locale.getDefault();
    private FileDLService service;

    @Before
    public void setUp() {
        LocalServer.start();
        service = Robolectric.buildService(FileDLService.class).create().get();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    /**
     * A null url leaves the extra absent rather than present with a null value.
     */
    private void run(String type, String url) {
        Intent intent = new Intent(service, FileDLService.class);
        intent.putExtra("type", type);
        if (url != null) intent.putExtra("url", url);
        service.onHandleIntent(intent);
    }

    @Test
    public void howtoZipIsUnpackedForTheWidgetGuide() {
        Locale.setDefault(Locale.US);
        AppPrefs prefs = new AppPrefs(service);
        // Set before the download: a successful howto run leaves 5 in place and a failed one
        // resets it to 0.
        prefs.putInt2("petacal_menu_xml_version", 5);
        run("howto", null);
        // The unpacked page must sit under howto/ in the files directory, and the locale it was
        // fetched for is stored as en_US.
        assertTrue(new File(service.getFilesDir(), "howto/widget_howto1.jpg").exists());
        assertEquals("en_US", prefs.getString("petacal_menu_howto_lang", null));
        assertEquals(5, prefs.getInt("petacal_menu_xml_version", 0));
    }

    @Test
    public void failedHowtoDownloadClearsTheVersionBootActivityCompares() {
        // With the KOREA locale the howto download fails here, and the failure must drop the
        // stored version to 0.
        Locale.setDefault(Locale.KOREA);
        AppPrefs prefs = new AppPrefs(service);
        prefs.putInt2("petacal_menu_xml_version", 5);
        run("howto", null);
        assertEquals(0, prefs.getInt("petacal_menu_xml_version", 0));
    }

    @Test
    public void bannerIsStoredWhereTheSettingsMenuReadsIt() {
        Locale.setDefault(Locale.US);
        run("banner", "banner1.png");
        File banner = new File(service.getFilesDir(), "banner/banner1.png");
        // decodeFile returns null for a missing or undecodable file, so a non-null result proves a
        // valid image was written under banner/.
        assertNotNull(BitmapFactory.decodeFile(banner.getPath()));
    }
}
