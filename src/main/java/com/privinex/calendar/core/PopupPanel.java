/*
 * Base for the page's popups. It holds the origin record and the drop target, detaches itself
 * through the owning page, and converts page touches into its own coordinates. Subclasses set the
 * anchor fraction through getWidthRatio and may override clearTargets.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.event.EventRecord;

class PopupPanel extends ViewPart {
    final CalendarPageView owner;
    protected EventRecord stamp;
    protected EventRecord dropTarget;

    public PopupPanel(CalendarPageView owner, PartHost host) {
        super(host);

        this.owner = owner;
    }

    public void setStamp(EventRecord rec) {
        this.stamp = rec;
    }

    public void setDropTarget(EventRecord rec) {
        this.dropTarget = rec;
    }

    protected void clearTargets() {
        this.stamp = null;
        this.dropTarget = null;
    }

    public void dismiss() {
        this.clearTargets();
        this.owner.dismissPopup();
    }

    public float getWidthRatio() {
        return 0.0F;
    }

    /**
     * A ratio of r times the width gives r times the effective width; the base ratio of 0 gives an
     * anchor of 0.
     */
    public float getOffsetX2() {
        return this.getWidthRatio() * this.getEffectiveWidth() / this.getWidth();
    }

    /**
     * Converts the page touch to local, unscaled coordinates. The threshold is the largest of the
     * height, the effective height and the cumulative scale.
     */
    public boolean deliverTouch(TouchEvent e) {
        float x0 = e.getLastX();
        float y0 = e.getLastY();
        float x = e.getLastX() - this.getOffsetX();
        x *= this.getWidth() / this.getEffectiveWidth();
        float y = e.getLastY() - this.getOffsetY();
        y *= this.getHeight() / this.getEffectiveHeight();
        float threshold = this.getHeight();
        if (this.getEffectiveHeight() > threshold) {
            threshold = this.getEffectiveHeight();
        }

        if (this.getCumulativeScale() > threshold) {
            threshold = this.getCumulativeScale();
        }

        // touches just outside the panel vertically are pulled onto its middle row
        if (y < 0.0F) {
            // For example, with threshold 100, y of -150 or 150 becomes 50, while y of -250 or 250
            // is left as it is.
            if (-1.0F * y < threshold * 2.0F) {
                y = threshold / 2.0F;
            }
        } else if (y > threshold && y < threshold * 2.0F) {
            y = threshold / 2.0F;
        }

        e.setLastPosition(x, y);

        boolean handled;
        try {
            handled = this.dispatchTouch(e);
        } finally {
            // The original position is restored even if dispatch throws, so the page sees its own
            // coordinates afterwards.
            e.setLastPosition(x0, y0);
        }

        return handled;
    }
}
