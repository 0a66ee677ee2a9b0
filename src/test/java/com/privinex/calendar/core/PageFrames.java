package com.privinex.calendar.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/** What the main-screen tests share: the draw thread's frames run by hand, and a view found by type. */
public final class PageFrames {
    private PageFrames() {
    }

    /** n frames of the page as the draw loop runs them (update, then draw); 20 ms apart when more than one. */
    public static void frames(CalendarPageView page, int n) throws InterruptedException {
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            page.update();
            page.draw2(new Canvas(bmp));
            Thread.sleep(n > 1 ? 20 : 0);
        }
    }

    /** One frame of the page, drawn into a new 720 x 1280 bitmap, which is returned. */
    public static Bitmap frame(CalendarPageView page) {
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        page.update();
        page.draw2(new Canvas(bmp));
        return bmp;
    }

    /** The first view of the given type in the tree, depth first. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
