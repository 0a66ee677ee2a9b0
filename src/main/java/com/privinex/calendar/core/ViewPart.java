package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Node in a tree of drawable parts. Each part has its own unscaled space of getWidth() by
 * getHeight(), placed in its parent at (offsetX, offsetY) and scaled to the effective size.
 */
public class ViewPart {

    protected final PartHost host;
    private List<ViewPart> children;
    private ViewPart parent;
    private float offsetX;
    private float offsetY;
    private float fixedWidth;
    private float fixedHeight;

    public ViewPart(PartHost host) {
        this.host = host;
        this.children = new ArrayList<ViewPart>();
        this.parent = null;
        this.offsetX = 0;
        this.offsetY = 0;
        // -1 means no fixed size: the effective getters fall back to getWidth() and getHeight(),
        // giving a scale of 1.
        this.fixedWidth = -1;
        this.fixedHeight = -1;
    }

    public void setOffsetX(float x) {
        offsetX = x;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetY(float y) {
        offsetY = y;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * The unscaled width of this part's content; defaults to the screen width.
     */
    public float getWidth() {
        return host.getScreenWidth();
    }

    /**
     * The unscaled height of this part's content; defaults to the screen height.
     */
    public float getHeight() {
        return host.getScreenHeight();
    }

    /**
     * Changes the width that the content is drawn with, as local distance of
     * the parent. A negative value uses the default width (1:1, no scaling).
     */
    public void setFixedWidth(float w) {
        this.fixedWidth = w;
    }

    /**
     * Changes the height that the content is drawn with, as local distance of
     * the parent. A negative value uses the default height (1:1, no scaling).
     */
    public void setFixedHeight(float h) {
        this.fixedHeight = h;
    }

    /**
     * Effectively scales the content instead of stretching by setting the width.
     */
    public void setWidthKeepAspect(float w) {
        fixedWidth = w;
        // Example: content 200x100 with w = 50 gives height 25, a scale of 0.25 on both axes.
        fixedHeight = getHeight() * w / getWidth();
    }

    /**
     * Effectively scales the content instead of stretching by setting the height.
     */
    public void setHeightKeepAspect(float h) {
        fixedHeight = h;
        fixedWidth = getWidth() * h / getHeight();
    }

    /**
     * The width that this view is drawn with, as local distance of the parent view.
     */
    public float getEffectiveWidth() {
        return fixedWidth < 0 ? getWidth() : fixedWidth;
    }

    /**
     * The height that this view is drawn with, as local distance of the parent view.
     */
    public float getEffectiveHeight() {
        return fixedHeight < 0 ? getHeight() : fixedHeight;
    }

    /**
     * The offset of the right of this part, in the parent's coordinates.
     */
    public float getRight() {
        return offsetX + getEffectiveWidth();
    }

    /**
     * The offset of the bottom of this part, in the parent's coordinates.
     */
    public float getBottom() {
        return offsetY + getEffectiveHeight();
    }

    public void addChild(ViewPart child) {
        // Parent is locked before child. A child that already has a parent is refused, not moved.
        synchronized(this) {
            synchronized(child) {
                if (child.parent != null)
                    throw new IllegalStateException("The child part " + child + " already has a parent.");
                this.children.add(child);
                child.parent = this;
            }
        }
    }

    public void addChildAt(ViewPart child, int index) {
        synchronized(this) {
            synchronized(child) {
                if (child.parent != null)
                    throw new IllegalStateException("The child part " + child + " already has a parent.");
                this.children.add(index, child);
                child.parent = this;
            }
        }
    }

    public void removeChild(ViewPart child) {
        synchronized(this) {
            synchronized(child) {
                this.children.remove(child);
                child.parent = null;
            }
        }
    }

    /**
     * @return the parent part, or null if this is the root.
     */
    public ViewPart getParent() {
        return parent;
    }

    /**
     * Transforms a point in the coordinate system of the given reference part
     * (or of the root, if null) to the coordinate system of the receiver.
     */
    public void mapPointFrom(float x, float y, PointF out, ViewPart reference) {
        ViewPart parent = getParent();
        // Recurses up to the root or to reference first, so each level undoes its parent's
        // transform before its own.
        if (parent == null || parent == reference)
            out.set(x, y);
        else
            parent.mapPointFrom(x, y, out, reference);

        // Example: offset 10, width 200, effective width 100: x = 60 in the parent maps to (60 -
        // 10) * 2 = 100 locally.
        out.x = (out.x - getOffsetX()) * getWidth() / getEffectiveWidth();
        out.y = (out.y - getOffsetY()) * getHeight() / getEffectiveHeight();
    }

    public void mapPoint(float x, float y, PointF out) {
        mapPointFrom(x, y, out, null);
    }

    /**
     * Transforms a point from the coordinate system of the receiver into that
     * of the parent part
     */
    public void unmapPoint(float x, float y, PointF out) {
        // Inverse of mapPointFrom for one level: local 100 goes back to 10 + 100 * 0.5 = 60.
        out.x = offsetX + x * getEffectiveWidth() / getWidth();
        out.y = offsetY + y * getEffectiveHeight() / getHeight();
    }

    /**
     * Converts the given local coordinates into those of the root part.
     */
    public void mapToRoot(float x, float y, PointF out) {
        ViewPart p = this;
        out.set(x, y);
        // The root part's own offset and scale are applied too.
        while (p != null) {
            p.unmapPoint(out.x, out.y, out);
            p = p.getParent();
        }
    }

    /**
     * Returns the drawn height of this part, converted into the root view's
     * coordinate system.
     */
    public float getCumulativeScale() {
        float scale = getEffectiveHeight();
        ViewPart part = getParent();
        while (part != null) {
            // Only heights are accumulated; the horizontal scale is not considered.
            scale = scale * part.getEffectiveHeight() / part.getHeight();
            part = part.getParent();
        }
        return scale;
    }

    public void update() {
        // Iterates over a snapshot, so children may be added or removed during the walk; null
        // entries are skipped.
        for (ViewPart child : children.toArray(new ViewPart[0])) {
            if (child != null)
                child.update();
        }
    }

    protected void drawChildren(Canvas c) {
        for (ViewPart child : children.toArray(new ViewPart[0])) {
            if (child != null)
                child.draw2(c);
        }
    }

    public void draw2(Canvas c) {
        // Save and restore in finally keep this part's translate and scale from reaching its
        // siblings, even if drawing throws.
        c.save();
        try {
            c.translate(offsetX, offsetY);
            float sx = getEffectiveWidth() / getWidth();
            float sy = getEffectiveHeight() / getHeight();
            c.scale(sx, sy);
            drawChildren(c);
        }
        finally {
            c.restore();
        }
    }

    /**
     * Hook for subclasses to examine touch events.
     */
    protected boolean dispatchTouch(TouchEvent event) {
        ViewPart[] children = this.children.toArray(new ViewPart[0]);
        // The last-added child is drawn on top, so it gets the touch first; the first child that
        // consumes it ends the walk.
        for (int i = children.length - 1; i >= 0; i--) {
            if (children[i] != null && children[i].deliverTouch(event))
                return true;
        }
        return false;
    }

    /**
     * Returns true if the touch has been consumed
     */
    public boolean deliverTouch(TouchEvent event) {
        float lastX = event.getLastX();
        float lastY = event.getLastY();

        // The event carries this part's local coordinates only during the dispatch; finally
        // restores the parent's values for the siblings tried next.
        event.setLastPosition((event.getLastX() - offsetX) * getWidth() / getEffectiveWidth(),
                (event.getLastY() - offsetY) * getHeight() / getEffectiveHeight());
        try {
            return dispatchTouch(event);
        }
        finally {
            event.setLastPosition(lastX, lastY);
        }
    }

    /**
     * Calculates the position, relative to the root view, that corresponds to
     * this position and width, and applies those coordinates to the View.
     *
     * Widths, heights and offsets are all scaled according to the dimensions
     */
    public void applyToView(View view, float x, float y, float w, float h) {
        ViewPart p = this;
        while (p != null) {
            // The same per-level transform as unmapPoint, applied up to and including the root,
            // with the size scaled as well.
            x = x * p.getEffectiveWidth() / p.getWidth() + p.offsetX;
            y = y * p.getEffectiveHeight() / p.getHeight() + p.offsetY;
            w = p.getEffectiveWidth() * w / p.getWidth();
            h = p.getEffectiveHeight() * h / p.getHeight();
            p = p.getParent();
        }

        host.layoutView(view, x, y, w, h);
    }

    /**
     * Passes attachment on to all children.
     */
    public void attach() {
        for (ViewPart child : children.toArray(new ViewPart[0])) {
            if (child != null)
                child.attach();
        }
    }

    /**
     * Passes detachment on to all children.
     */
    public void detach() {
        for (ViewPart child : children.toArray(new ViewPart[0])) {
            if (child != null)
                child.detach();
        }
    }
}
