/*
 * Wraps a MotionEvent with a mutable last position that starts at the raw x and y. Parts overwrite
 * that position with local coordinates during delivery, while mapEventTo maps from the raw event
 * position.
 */
package com.privinex.calendar.core;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchEvent {
    public final MotionEvent event;
    private float lastX, lastY;

    public TouchEvent(MotionEvent event) {
        this.event = event;
        this.lastX = event.getX();
        this.lastY = event.getY();
    }

    public void setLastPosition(float x, float y) {
        this.lastX = x;
        this.lastY = y;
    }

    public float getLastX() {
        return lastX;
    }

    public float getLastY() {
        return lastY;
    }

    public int getAction() {
        return event.getAction();
    }

    public void mapEventTo(ViewPart part, PointF out) {
        part.mapPoint(event.getX(), event.getY(), out);
    }
}
