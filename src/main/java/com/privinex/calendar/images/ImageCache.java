/*
 * Static facade over the thumbnail store. Every method gets the ThumbnailCache singleton for the
 * given context and forwards the call to it. Bitmaps are keyed by an identifier plus an ImageSize,
 * so one image can have a thumbnail entry and a large entry side by side.
 */
package com.privinex.calendar.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.privinex.calendar.database.ThumbnailCache;

 public final class ImageCache {
	public static void putBitmap(Context context, final String identifier, Bitmap bitmap, ImageSize size) {
		ThumbnailCache cache = ThumbnailCache.getInstance(context);
		cache.save(identifier, bitmap, size);
	}
	
	public static void removeBitmap(Context context, final String identifier, ImageSize size) {
		ThumbnailCache cache = ThumbnailCache.getInstance(context);
		cache.delete(identifier, size);
	}
	
	public static Bitmap getBitmap(Context context, final String identifier, ImageSize size){
		ThumbnailCache cache = ThumbnailCache.getInstance(context);
		return cache.load(identifier, size);
	}
	
	public static void clearCache(Context context){
		ThumbnailCache cache = ThumbnailCache.getInstance(context);
		cache.clear();
	}
}
