/*
 * Surface for BaseCalendarLayout that hides the soft keyboard on every touch and clears focus from
 * any of the owner's focusableViews that holds it. Only then does it run the normal renderer touch
 * handling. With no renderer set, it draws the owner's overlay.
 */
package com.privinex.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TouchHidingSurfaceView extends DrawingSurfaceView {
	final BaseCalendarLayout owner;
	final MainActivity activity;

	TouchHidingSurfaceView(BaseCalendarLayout owner, Context context,
			MainActivity activity) {
		super(context);
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (View view : owner.focusableViews) {
			if (view.isFocused()) {
				InputMethodManager manager = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				view.clearFocus();
			}
		}
		return super.onTouchEvent(e);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		owner.drawOverlay(canvas);
	}
}
