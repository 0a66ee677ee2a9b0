/*
 * Scrolls the day schedule list vertically inside a fixed window. The window's height and clip
 * come from the list's getScrollbarRatio, and setScrollOffset clamps the list's Y offset so it
 * stays within the list. Touches go to the list first; this class then notes the down point and
 * whether the finger has moved far enough to count as a drag, before passing the event to the
 * inertial-drag superclass.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

class DayScheduleScroller extends InertialDragPart {
	private final PointF downPoint = new PointF();
	DayScheduleList content;
	ScheduleItem pressedItem;
	float scrollOffset;
	private boolean dragged;
	final DaySchedulePanel parent4;

	public DayScheduleScroller(DaySchedulePanel parent, PartHost host) {
		super(host);
		parent4 = parent;

		content = new DayScheduleList(parent, host);
		content.setWidthKeepAspect(getWidth());
		content.setOffsetX(0);
		content.setOffsetY(0);

		addChild(content);
		scrollOffset = 0;
	}

	@Override
	protected void scrollBy(float dx, float dy) {
		setScrollOffset(scrollOffset + dy);
	}

	@Override
	public float getHeight() {
		return content.getScrollbarRatio();
	}

	@Override
	protected void drawChildren(Canvas canvas) {
		canvas.save();
		try {
			canvas.clipRect(0, 0, getWidth(), content.getScrollbarRatio());
			super.drawChildren(canvas);
		}
		finally {
			canvas.restore();
		}
	}

	public void setScrollOffset(float f) {
		try {
			// The offset is held between ratio − effectiveHeight and 0; e.g. with a ratio of 212
			// and an effective height of 424, f = −300 becomes −212 and f = 10 becomes 0.
			scrollOffset = Math.max(Math.min(0, f),
					content.getScrollbarRatio() - content.getEffectiveHeight());
			content.setOffsetY(scrollOffset);
			host.invalidate();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rebuildList() {
		removeChild(content);
		content = null;
		// A new list rolls its 25% ad chance again and starts scrolled to the top.
		content = new DayScheduleList(parent4, host);
		content.setWidthKeepAspect(getWidth());
		content.setOffsetX(0);
		content.setOffsetY(0);
		addChild(content);
		scrollOffset = 0;
	}

	@Override
	protected boolean dispatchTouch(TouchEvent touch) {
		content.deliverTouch(touch);

		if (touch.getAction() == MotionEvent.ACTION_DOWN) {
			if (0 <= touch.getLastX() && touch.getLastX() < getWidth() && 0 <= touch.getLastY()
					&& touch.getLastY() < getHeight()) {
				downPoint.x = touch.event.getX();
				downPoint.y = touch.event.getY();
			}
		}
		else if (touch.getAction() == MotionEvent.ACTION_UP
				|| touch.getAction() == MotionEvent.ACTION_CANCEL) {
			if (!dragged) {
				if (pressedItem != null) {
				}
			}
			dragged = false;
		}
		else if (touch.getAction() == MotionEvent.ACTION_MOVE) {
			if (!dragged) {
				// 3% of the shorter screen side, e.g. 32.4 px on a 1080 × 1920 screen.
				float threshold = Math.min(host.getScreenWidth(), host.getScreenHeight()) * .03f;
				float dx = Math.abs(touch.event.getX() - downPoint.x);
				float dy = Math.abs(touch.event.getY() - downPoint.y);
				if (dx > threshold || dy > threshold)
					dragged = true;
			}
		}

		return super.dispatchTouch(touch);
	}
}
