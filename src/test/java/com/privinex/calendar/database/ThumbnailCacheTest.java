/*
 * Tests that ImageCache stores a large bitmap under its source path and size. The large entry is
 * removed, then put, then read back. A thumbnail lookup for the same path is then expected to be
 * null.
 */
package com.privinex.calendar.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.privinex.calendar.images.ImageCache;
import com.privinex.calendar.images.ImageSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {

    @Test
    public void largeImageIsCachedApartFromItsThumbnail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getFilesDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // The source file exists with three bytes that are not an image, so the bitmap read back
        // can only come from the cache.
        out.write(new byte[] {1, 2, 3});
        out.close();
        Bitmap large = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

        // The entry is removed first, so an entry left by an earlier run cannot affect the result.
        ImageCache.removeBitmap(context, photo.getPath(), ImageSize.IMG_SIZE_LARGE);
        ImageCache.putBitmap(context, photo.getPath(), large, ImageSize.IMG_SIZE_LARGE);

        Bitmap back = ImageCache.getBitmap(context, photo.getPath(), ImageSize.IMG_SIZE_LARGE);
        assertNotNull(back);
        // A width of 40 shows that the 40 x 30 bitmap stored above is the one returned.
        assertEquals(40, back.getWidth());
        // The same path at thumbnail size is null: entries are kept apart by size as well as by
        // path.
        assertNull(ImageCache.getBitmap(context, photo.getPath(), ImageSize.IMG_SIZE_THUMBNAIL));
    }
}
