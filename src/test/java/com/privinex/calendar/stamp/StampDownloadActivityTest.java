/*
 * Tests the stamp catalogue activity through the script interface its web view registers as
 * callbackjs. setUp starts the local server, drops any open database instance and makes AsyncTask
 * work run inline. After that, a call to stampDownLoad followed by one main-looper idle leaves the
 * result dialog showing. The download helper passes a comma-separated list of image URLs, as the
 * page would, and returns the dialog's message; tests then check the stored rows and the stamp
 * manager. Two tests take other paths: a call from a separate thread, which reports by toast, and
 * notice codes read from the served page's own script.
 */
package com.privinex.calendar.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.cf.common.android.HttpFetcher;
import com.privinex.calendar.R;
import com.privinex.calendar.database.CalendarDatabase;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StampDownloadActivityTest {
    /**
     * Image URLs on the test backend; joined with a comma they make a two-stamp selection.
     */
    private static final String HEART = "http://backend.example/stamp/images/heart.png";
    private static final String STAR = "http://backend.example/stamp/images/star.png";
    private StampDownloadActivity activity;

    @Before
    public void setUp() {
        LocalServer.start();
        // Closes any database instance left by an earlier test, so this activity opens its own.
        CalendarDatabase.closeInstance();
        // the download task runs at once on the calling thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(StampDownloadActivity.class).setup().get();
    }

    /** Picks the URLs on the page as its script does; returns the message of the result dialog. */
    private String download(String urls) {
        StampDownloadActivity.WebAppInterface page = (StampDownloadActivity.WebAppInterface)
                shadowOf(activity.webView).getJavascriptInterface("callbackjs");
        page.stampDownLoad(urls);
        // Runs what the bridge call posted to the main thread, which shows the dialog that
        // message() reads.
        shadowOf(Looper.getMainLooper()).idle();
        return message();
    }

    private static String message() {
        // The most recent dialog, so after several downloads this is the last one's result.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void twoPickedUrlsBecomeTwoCustomStamps() {
        // The continue message is formatted with the number of stamps just added, here 2.
        assertEquals(activity.getString(R.string.stamp_download_continue, 2), download(HEART + "," + STAR));

        assertEquals(2, DecoStampDao.getStampIds(activity).size());
        assertEquals(2, StampManager.getStampCount());
        // Once both rows are stored, ordinal 3003 resolves to a custom stamp.
        assertNotNull(Stamp.getOrCreateCustom(activity, 3003, activity.getResources()));
    }

    @Test
    public void storedMissingAndTooManyStampsAddNothing() {
        // Stores the heart once, so the next identical request finds it already present.
        download(HEART);
        assertEquals(activity.getString(R.string.stamp_download_already), download(HEART));
        assertEquals(activity.getString(R.string.stamp_download_failed),
                download("http://backend.example/stamp/images/none.png"));
        // Adds 56 rows with ids 2 through 57 and one-byte images. Together with the downloaded
        // heart this gives the 57 stored rows asserted below.
        for (int i = 0; i < 56; i++) {
            DecoStampDao.insertStamp(activity, i + 2, "http://backend.example/" + i, new byte[] { 1 });
        }
        // Reloads the manager after rows were added directly through the DAO, so the next download
        // sees the full count.
        StampManager.reloadStamps(activity);
        // 57 stored: room for one, two are asked for
        assertEquals(activity.getString(R.string.stamp_download_failed_aleready_full), download(STAR + "," + HEART));
        // The refused request leaves the count at 57.
        assertEquals(57, DecoStampDao.getStampIds(activity).size());
    }

    /** Download with nothing picked, called on the script bridge's own thread as the page does. */
    @Test
    public void downloadWithNothingPickedShowsItsToast() throws Exception {
        final StampDownloadActivity.WebAppInterface page = (StampDownloadActivity.WebAppInterface)
                shadowOf(activity.webView).getJavascriptInterface("callbackjs");
        // The page script calls the interface off the main thread, so this call runs on a new
        // thread. join waits for it, and the idle then runs whatever it posted to the main thread.
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty string means no URL was picked.
                page.stampDownLoad("");
            }
        });
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.stamp_download_not_selected), ShadowToast.getTextOfLatestToast());
    }

    /** The code that the served catalogue page's script sends where the selection is checked. */
    private String pageCode(String html, String check) {
        // Pattern.quote makes the dots, spaces and operators of the check literal. The rest
        // matches ") { window.callbackjs.showDialog(\"" and captures the digits passed. For
        // "selected.length == 0", for example, it returns the digits in the showDialog call that
        // follows that test in the script.
        Matcher m = Pattern.compile(Pattern.quote(check) + "\\) \\{ window\\.callbackjs\\.showDialog\\(\"(\\d+)\"\\)").matcher(html);
        // Fails with the check text as its message when the page has no such code.
        assertTrue(check, m.find());
        return m.group(1);
    }

    /** Download with nothing picked, or with more picked than one download takes, shows its notice. */
    @Test
    public void catalogueSelectionNoticesAreTheOnesThePageMeans() throws Exception {
        // Fetches the page the web view last loaded, as UTF-8 text, so the codes come from the
        // page actually served.
        String html = new String(HttpFetcher.getInstance().fetch("GET", shadowOf(activity.webView).getLastLoadedUrl(), false)
                .getStream().readAllBytes(), StandardCharsets.UTF_8);
        StampDownloadActivity.WebAppInterface page = (StampDownloadActivity.WebAppInterface)
                shadowOf(activity.webView).getJavascriptInterface("callbackjs");

        // Feeds the code back to showDialog, which turns it into a dialog message; the assertion
        // checks that this matches what the page means.
        page.showDialog(pageCode(html, "selected.length == 0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.stamp_download_not_selected), message());
        page.showDialog(pageCode(html, "selected.length > MAX_SELECT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.stamp_download_failed_select_full), message());
    }
}
