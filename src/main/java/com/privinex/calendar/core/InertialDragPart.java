/*
 * Turns a one-finger drag into scrolling with decaying momentum. An ACTION_DOWN inside the part's
 * bounds starts tracking. Each MOVE passes the change since the previous event to the subclass's
 * scrollBy. UP or CANCEL keeps the last move's delta as the velocity. Each update() call then
 * keeps scrolling by that velocity, shrinking it by 10% per call until it falls within the
 * threshold. reset() stops both the momentum and the tracking.
 */
package com.privinex.calendar.core;

import android.view.MotionEvent;

public abstract class InertialDragPart extends ViewPart {
    private boolean horizontalFling = true;
    private float deltaX = 0;
    private float velocityX = 0;
    private boolean verticalFling = true;
    private float deltaY = 0;
    private float velocityY = 0;
    private float downX;
    private float downY;
    /**
     * Half a percent of the screen height in pixels; for a 1920 px screen it is 9.6, so a velocity
     * of magnitude 9.6 or less stops the fling.
     */
    private double flingThreshold;
    private TouchEvent activeEvent;

    public InertialDragPart(PartHost host) {
        super(host);
        flingThreshold =
                host.getResources().getDisplayMetrics().heightPixels * 0.005;
    }

    public void setHorizontalFling(boolean horizontalFling) {
        this.horizontalFling = horizontalFling;
    }

    public void setVerticalFling(boolean verticalFling) {
        this.verticalFling = verticalFling;
    }

    protected abstract void scrollBy(float dx, float dy);

    @Override
    protected boolean dispatchTouch(TouchEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only downs within [0, width) x [0, height) in local coordinates start tracking; any
            // other down falls through and returns false.
            if (event.getLastX() >= 0 && event.getLastX() < getWidth() &&
                event.getLastY() >= 0 && event.getLastY() < getHeight()) {
                deltaX = 0;
                velocityX = 0;
                downX = event.getLastX();

                deltaY = 0;
                velocityY = 0;
                downY = event.getLastY();

                activeEvent = event;
                return true;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A move with no accepted down before it is not consumed.
            if (activeEvent == null)
                return false;

            // The delta is per event, not measured from the first touch, because downX and downY
            // move forward after each scroll.
            deltaX = event.getLastX() - downX;
            deltaY = event.getLastY() - downY;
            scrollBy(deltaX, deltaY);
            downX = event.getLastX();
            downY = event.getLastY();

            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP ||
                 event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (activeEvent == null)
                return false;

            activeEvent = null;
            // The velocity is the last move's delta in pixels per event; a final move of 30 px
            // starts the fling at 30 px per update.
            velocityX = deltaX;
            velocityY = deltaY;

            return true;
        }
        return false;
    }

    @Override
    public void update() {
        // An axis flings only if it is enabled and its velocity's magnitude exceeds the threshold;
        // 30 px runs 30, 27, 24.3 and so on until it drops to the threshold or below.
        float dx = horizontalFling && (velocityX > flingThreshold || velocityX < -flingThreshold) ? velocityX : 0;
        float dy = verticalFling && (velocityY > flingThreshold || velocityY < -flingThreshold) ? velocityY : 0;
        if (dx != 0 || dy != 0) {
            scrollBy(dx, dy);
            velocityX *= 0.9;
            velocityY *= 0.9;
        }
    }

    public void reset() {
        velocityX = 0;
        velocityY = 0;
        activeEvent = null;
    }

    public boolean isTracking() {
        return activeEvent != null;
    }
}
