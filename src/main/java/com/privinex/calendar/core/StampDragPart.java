/*
 * Shows a stamp that follows the finger during a drag and reports moves and drops to a
 * StampListener. select() stores the record and the reversed flag in the DragState, shows the
 * record's Stamp in a child StampPart and positions it. While a stamp is selected, each MOVE
 * repositions it and calls onMoved. UP or CANCEL calls onPlaced and then clear(), which also calls
 * onDismiss. Children are drawn only while a stamp is selected.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.stamp.Stamp;

public class StampDragPart extends ViewPart {
    private final StampPart stampPart;

    private DragState selection;

    private StampListener listener;

    public StampDragPart(PartHost host) {
        super(host);

        selection = new DragState();

        stampPart = new StampPart(host, false);
        // The stamp is a square a tenth of this part's width; its height is copied from that
        // effective width.
        stampPart.setFixedWidth(getWidth() * 0.1f);
        stampPart.setFixedHeight(stampPart.getEffectiveWidth());
        addChild(stampPart);
    }

    private float toLocalX(float x) {
        return x;
    }

    private float toLocalY(float y) {
        // Lifts the point by 1.5 stamp heights so the stamp sits above the finger; with a 100 px
        // stamp, a touch at y=500 gives 350, which is the stamp's centre.
        return y - stampPart.getEffectiveHeight() * 1.5f;
    }

    private void positionStamp(float x, float y) {
        // Subtracting half the size makes the mapped point the stamp's centre, matching the x and
        // y the listener receives.
        stampPart.setOffsetX(toLocalX(x)  - stampPart.getEffectiveWidth() / 2);
        stampPart.setOffsetY(toLocalY(y) - stampPart.getEffectiveHeight() / 2);
        host.invalidate();
    }

    public void select(EventRecord stamp, boolean reversed, float x, float y) {
        selection.stamp = stamp;
        selection.reversed = reversed;
        stampPart.setStamp(stamp.getStamp());

        positionStamp(x, y);
        host.invalidate();
    }

    public void clear() {
        selection.stamp = null;
        stampPart.setStamp((Stamp)null);
        if (listener != null)
            listener.onDismiss();
        host.invalidate();
    }

    public void setListener(StampListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean dispatchTouch(TouchEvent event) {
        if (selection.stamp != null) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                positionStamp(event.getLastX(), event.getLastY());
                if (listener != null) {
                    float x = toLocalX(event.getLastX());
                    float y = toLocalY(event.getLastY());
                    listener.onMoved(selection, x, y);
                }
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (listener != null) {
                    float x = toLocalX(event.getLastX());
                    float y = toLocalY(event.getLastY());
                    listener.onPlaced(selection, x, y);
                }
                // After the drop the stamp is cleared, and the event still goes on to super, so
                // children also see the UP.
                clear();
                // Allow delivery to continue
            }
        }
        boolean b = super.dispatchTouch(event);
        return b;
    }

    @Override
    protected void drawChildren(Canvas canvas) {
        if (selection.stamp != null) {
            super.drawChildren(canvas);
        }
    }
}
