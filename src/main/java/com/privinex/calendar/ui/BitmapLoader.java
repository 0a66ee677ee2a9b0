/*
 * Downloads and decodes a bitmap from one URL on the loader's background thread; loadInBackground
 * only delegates to loadBitmap.
 */
package com.privinex.calendar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader extends AsyncTaskLoader<Bitmap> {

	private String url;

	public BitmapLoader(Context context, String url) {
		super(context);
		this.url = url;
	}

	@Override
	public Bitmap loadInBackground() {
		return loadBitmap();
	}

	/**
	 * Any exception or OutOfMemoryError while connecting, reading or decoding yields null instead
	 * of propagating. The finally block closes the stream and disconnects on every path.
	 */
	public Bitmap loadBitmap() {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;

		try {
			try {
				URL url1 = new URL(url);
				conn = (HttpURLConnection) url1.openConnection();
				conn.setDoInput(true);

				conn.connect();
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
                Log.d("petacal", String.valueOf(e.getMessage()));
				bitmap = null;
			} catch (OutOfMemoryError e) {
                Log.d("petacal", String.valueOf(e.getMessage()));
				bitmap = null;
			}
			return bitmap;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

}
