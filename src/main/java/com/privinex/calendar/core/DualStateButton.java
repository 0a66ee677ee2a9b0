/*
 * Image button that shows a pressed image while held and calls onClick on release. hitTest drives
 * it: DOWN presses and records the touch origin, MOVE keeps the press only within a slop of 3% of
 * the smaller screen side, UP clicks and CANCEL just releases. Whenever the event is not consumed
 * while pressed, dispatchTouch drops the press with no click.
 */
package com.privinex.calendar.core;

import android.graphics.PointF;
import android.view.MotionEvent;

public class DualStateButton extends CachedDrawable {
	private int normalImage, pressedImage;
	private boolean pressed;
	private PointF touchOrigin = new PointF();
	
	public DualStateButton(PartHost host, int image, int pressedImage) {
		super(host, image);
		normalImage = image;
		this.pressedImage = pressedImage;
		pressed = false;
		refreshImage();
	}
	
	private void refreshImage() {
		// A pressed image id of 0 means none, so the normal image stays while held.
		setResId(pressed && pressedImage != 0 ? pressedImage : normalImage);
	}
	
	public DualStateButton(PartHost host, int image) { 
		// Button with no pressed image.
		this(host, image, 0);		
	}
	
	public void setNormalImage(int normalImage) {
		this.normalImage = normalImage;
		refreshImage();
	}
	
	public void setPressedImage(int pressedImage) {
		this.pressedImage = pressedImage;
		refreshImage();
	}
	
	/**
	 * Empty hook run on each press, for subclasses that resize.
	 */
	public void updateSize() {};

	private boolean clickable = true;

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	
	public void onClick() {
	}
	
	@Override
	public boolean hitTest(TouchEvent touch) {
		// A disabled button declines every touch.
		if (!clickable)
			return false;
		if (touch.getAction() == MotionEvent.ACTION_DOWN)
		{
			pressed = true;
			refreshImage();
			touchOrigin.x = touch.event.getX();
			touchOrigin.y = touch.event.getY();
			updateSize();
			host.invalidate();
			
			return true;
		}
		else if (pressed && (touch.getAction() == MotionEvent.ACTION_UP || touch.getAction() == MotionEvent.ACTION_CANCEL))
		{
			pressed = false;
			refreshImage();
			if (touch.getAction() == MotionEvent.ACTION_UP)
				onClick();
			host.invalidate();
			
			return true;
		}
		
		else if (pressed && touch.getAction() == MotionEvent.ACTION_MOVE) 
		{
	        // On a 1080×1920 screen the slop is 0.03 × 1080 = 32.4 px.
	        float dragSlop = 0.03f * Math.min(host.getScreenWidth(), host.getScreenHeight());
            float dx = Math.abs(touchOrigin.x - touch.event.getX());
            float dy = Math.abs(touchOrigin.y - touch.event.getY());
            // Returning false lets dispatchTouch cancel the press, so a later UP does not click.
            if (dx > dragSlop || dy > dragSlop)
        	{
        		// moved past the drag slop
        		return false;
        	}
            else        	
            	// still within the drag slop
				return true;
		}
		
		else
			return false;
	}
	
	@Override
	public boolean dispatchTouch(TouchEvent touch) {
		// Only the press is undone here; onClick is not called.
		if (super.dispatchTouch(touch))
		{
			return true;
		}
		else if (pressed)
		{
			// cancel click
			pressed = false;
			refreshImage();
			host.invalidate();
			return false;
		}
		else
			return false;
	}
}
