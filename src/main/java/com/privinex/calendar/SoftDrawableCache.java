/*
 * Holds one drawable for a resource id behind a soft reference, so the garbage collector may drop
 * it under memory pressure, and the next getDrawable call then loads it again. An id of 0 gives
 * null without loading anything.
 */
package com.privinex.calendar;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class SoftDrawableCache {
    private final int resourceId;
    private SoftReference<Drawable> drawableCache = new SoftReference<Drawable>(
            null);

    public SoftDrawableCache(int resourceId) {
        this.resourceId = resourceId;
    }

    public Drawable getDrawable(Resources resources) {
        if (resourceId == 0) {
            return null;
        }
        Drawable cache = drawableCache.get();
        if (cache == null) {
            cache = resources.getDrawable(resourceId);
            drawableCache = new SoftReference<Drawable>(cache);
        }
        return cache;
    }
}
