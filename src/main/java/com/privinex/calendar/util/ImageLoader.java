package com.privinex.calendar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.privinex.calendar.core.PartHost;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Drawables by resource name, and ad images from the ad server.
 */
public class ImageLoader {
	/**
	 * Where the banner images named by the promotion config are served, in the layout of the other
	 * ad images (ads.example/&lt;kind&gt;/img/).
	 */
	public static String AD_IMAGE_BASE_URL = "http://ads.example/yokopeta/img/";

	/**
	 * The app's drawable of that resource name (for example "stamp_holiday_00"); throws
	 * Resources.NotFoundException when there is none.
	 */
	public static Drawable getDrawable3(PartHost host, String name) {
		int id = host.getResources().getIdentifier(name, "drawable", host.getContext().getPackageName());
		return host.getResources().getDrawable(id);
	}

	/**
	 * GETs the image and decodes it; null when the request fails, the status is not 200 or the
	 * body is no image.
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
