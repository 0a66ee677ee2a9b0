/*
 * Checks that the photo on/off choice in PhotoSettingActivity decides whether a day's photo
 * thumbnail is drawn by ListCalendarView. The test writes a PNG for today, records it as today's
 * favorite in CalendarDatabase and seeds ImageCache with the thumbnail. It then flips the setting
 * and renders the list into a Canvas that counts bitmaps. Thumbnails are recognised only by their
 * width and height, so the thumbnail is given a size other bitmaps are unlikely to share.
 */
package com.privinex.calendar.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.ListCalendarView;
import com.privinex.calendar.core.PartHost;
import com.privinex.calendar.database.CalendarDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PhotoSettingActivityTest {

    /** Draws the list from today and counts the thumbnails drawn. */
    private static int thumbnailsDrawn(final Activity activity, final Bitmap thumb) {
        // PartHost is implemented by a dynamic proxy that answers by method name: context,
        // resources, drawables and a 720x1280 screen. Every other method returns null, so any
        // unlisted method with a primitive return type would throw on unboxing.
        PartHost host = (PartHost) Proxy.newProxyInstance(PartHost.class.getClassLoader(),
                new Class<?>[] { PartHost.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getContext": return activity;
                    case "getResources": return activity.getResources();
                    case "getDrawable2": return activity.getResources().getDrawable((Integer) args[0]);
                    case "getScreenWidth": return 720;
                    case "getScreenHeight": return 1280;
                    default: return null;
                    }
                });
        final int[] drawn = new int[1];
        // Only drawBitmap(Bitmap, float, float, Paint) is overridden, and it draws nothing. It
        // counts a call when the bitmap's dimensions equal the thumbnail's, so draws through other
        // drawBitmap overloads are not counted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                if (bitmap.getWidth() == thumb.getWidth() && bitmap.getHeight() == thumb.getHeight()) {
                    drawn[0]++;
                }
            }
        };
        // Caches are cleared before each render so the second render in a test does not reuse what
        // the first one built.
        ListCalendarView.clearCaches();
        // The list starts from the current day, the same day whose favorite photo the test stored.
        new ListCalendarView(activity, host, Calendar.getInstance(), Settings2.load(activity)).draw2(canvas);
        return drawn[0];
    }

    /**
     * Clicks the settings_button inside the given row, the same view a user tap reaches.
     */
    private static void choose(Activity settings, int row) {
        settings.findViewById(row).findViewById(R.id.settings_button).performClick();
    }

    @Test
    public void photoOffHidesTodaysThumbnailInTheList() throws Exception {
        Activity activity = Robolectric.buildActivity(PhotoSettingActivity.class).setup().get();
        File photo = new File(activity.getFilesDir(), "today.png");
        // The 37x29 size is what thumbnailsDrawn matches on, so it is kept away from common sizes.
        Bitmap thumb = Bitmap.createBitmap(37, 29, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(photo);
        thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The favorite key is the current day formatted as yyyyMMdd, and the image path is stored
        // with it.
        String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        CalendarDatabase.getInstance(activity).insertFavorite(today, photo.getPath());
        // Putting the bitmap in the cache at thumbnail size lets the list draw it without decoding
        // the file.
        ImageCache.putBitmap(activity, photo.getPath(), thumb, ImageSize.IMG_SIZE_THUMBNAIL);

        // With photos off no thumbnail-sized bitmap may be drawn; switching them back on must draw
        // at least one.
        choose(activity, R.id.settings_photo_off);
        assertEquals(0, thumbnailsDrawn(activity, thumb));

        choose(activity, R.id.settings_photo_on);
        assertTrue(thumbnailsDrawn(activity, thumb) > 0);
    }
}
