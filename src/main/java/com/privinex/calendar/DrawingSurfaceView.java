/*
 * SurfaceView with a translucent pixel format that hands updates, drawing and touch to an optional
 * ViewPart renderer. Without one, update does nothing, touches go unhandled and redraw falls back
 * to the drawContent hook.
 */
package com.privinex.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.privinex.calendar.core.TouchEvent;
import com.privinex.calendar.core.ViewPart;

public class DrawingSurfaceView extends SurfaceView {
    private ViewPart renderer = null;

    public DrawingSurfaceView(final Context context) {
        this(context, null);
    }

    public DrawingSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public void setRenderer(final ViewPart renderer) {
        this.renderer = renderer;
    }

    public void update() {
        if(renderer != null) {
            renderer.update();
        }
    }

    protected void drawContent(Canvas canvas) {}

    public void redraw() {
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas gives null while the surface is not ready, and the frame is then skipped.
        if(canvas == null) {
            return;
        }

        try {
            if (renderer == null) {
                drawContent(canvas);
            } else {
                // Clearing to transparent first keeps the previous frame from showing through the
                // renderer's output.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                renderer.draw2(canvas);
            }
        } finally {
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        return (renderer == null) ? false : renderer.deliverTouch(new TouchEvent(e));
    }

    public void pauseRendering() {
        if(renderer != null) {
            renderer.attach();
        }
    }

    public void resumeRendering() {
        if(renderer != null) {
            renderer.detach();
        }
    }
}
