package com.cf.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privinex.calendar.stamp.StampPreferences;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hex codec behind the stored stamp images and the encrypted install UUID. */
@RunWith(RobolectricTestRunner.class)
public class ByteCodecTest {

    @Test
    public void encryptedUuidSurvivesAReload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String uuid = new UuidProvider(context, 1, "secret").getUuid();
        String stored = context.getSharedPreferences("common_uuid_pref", Context.MODE_PRIVATE)
                .getString("uuid", "");
        assertTrue(stored, stored.matches("([0-9a-f]{2})+"));
        assertEquals(uuid, new UuidProvider(context, 1, "secret").getUuid());
    }

    @Test
    public void stampImageRoundTripsAndBadTextGivesNoImage() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        StampPreferences prefs = new StampPreferences(context);
        prefs.saveStampData(3, png.toByteArray());

        Bitmap loaded = prefs.loadStampBitmap(3, new BitmapFactory.Options());
        assertEquals(7, loaded.getWidth());
        assertEquals(5, loaded.getHeight());

        context.getSharedPreferences("DecoStamp_pref", Context.MODE_PRIVATE).edit()
                .putString("STAMPID4", "0g").commit();
        assertNull(prefs.loadStampBitmap(4, new BitmapFactory.Options()));
    }
}
