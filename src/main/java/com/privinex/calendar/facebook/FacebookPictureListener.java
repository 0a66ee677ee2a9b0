/*
 * Receives the outcome of FacebookUser.loadPicture: a decoded bitmap or an error text.
 */
package com.privinex.calendar.facebook;

import android.graphics.Bitmap;

public interface FacebookPictureListener {
	public void onPictureLoaded(Bitmap bitmap);

	public void onPictureError(String msg);
}
