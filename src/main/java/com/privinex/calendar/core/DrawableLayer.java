/*
 * Draws one Drawable as a view part, takes its size from the drawable's intrinsic width and
 * height, and accepts touches only inside a centered, scaled box. Width and height are cached and
 * recomputed only after markDirty, so a subclass must call markDirty whenever getDrawable would
 * return a drawable of a different size. Drawing is skipped when the canvas clip lies wholly
 * outside the part, and a touch inside the scaled box goes on through hitTest to the base
 * dispatch.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * サイズと座標と色の概念があるようなパーツ。
 * 
 */
public abstract class DrawableLayer extends ViewPart {

    public DrawableLayer(PartHost host) {
        super(host);
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }
    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
    
    /**
     * Zero means no color filter is set; any other value is applied to the drawable with XOR mode
     * at draw time.
     */
    public int color = 0;

    private final Rect bounds = new Rect();
    private float scaleX = 1f;
    private float scaleY = 1f;

    protected abstract Drawable getDrawable();

    protected void markDirty() {
        dirty = true;
    }

    private float cachedWidth;
    private float cachedHeight;
    private boolean dirty = true;

    /**
     * サイズを更新する。
     */
    private void updateSize() {
        if (dirty) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                // With no drawable the part still counts as 1 by 1 rather than 0 by 0.
                cachedWidth = 1f;
                cachedHeight = 1f;
            } else {
                cachedWidth = drawable.getIntrinsicWidth();
                cachedHeight = drawable.getIntrinsicHeight();
            }
            dirty = false;
        }
    }

    @Override
    public float getWidth() {
        updateSize();
        return cachedWidth;
    }

    @Override
    public float getHeight() {
        updateSize();
        return cachedHeight;
    }

    @Override
    protected void drawChildren(Canvas canvas) {
        updateSize();
        // Returns early only when the clip rect lies wholly to the left of, to the right of, above
        // or below the 0..width by 0..height box.
        if (canvas.getClipBounds(bounds) &&
                (bounds.left > getWidth() ||
                bounds.right < 0 ||
                bounds.top > getHeight() ||
                bounds.bottom < 0)) {
            // 描画の必要なし。
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if(color!=0){
            	drawable.setColorFilter(color, PorterDuff.Mode.XOR);
            }       	
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            // Children are drawn only when a drawable exists.
            super.drawChildren(canvas);
        }
    }

    public void setColor(int color){
    	this.color = color;
    }

    /**
     * Overridable hook that by default runs the base touch dispatch once dispatchTouch has found
     * the point inside the scaled box.
     */
    public boolean hitTest(TouchEvent th) {
        return super.dispatchTouch(th);
    }

    @Override
    public boolean dispatchTouch(TouchEvent th) {
        float scaledWidth = getWidth() * scaleX;
        float scaledHeight = getHeight() * scaleY;

        float lastX = th.getLastX();
        // Example: width 100 with scaleX 0.5 gives scaledWidth 50 and originX 25, so only x values
        // in [25, 75) hit.
        float originX = (getWidth() - scaledWidth) / 2f;
        float lastY = th.getLastY();
        float originY = (getHeight() - scaledHeight) / 2f;

        if (originX <= lastX && lastX < scaledWidth + originX &&
                originY <= lastY && lastY < scaledHeight + originY) {
            // 範囲内
            return hitTest(th);
        }

        return false;
    }
}
