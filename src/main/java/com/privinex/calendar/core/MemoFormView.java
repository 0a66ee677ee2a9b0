/*
 * Button on the schedule form that opens the memo editor; its width and height are fixed at the
 * intrinsic size of its drawable.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.privinex.calendar.R;

class MemoFormView extends DualStateButton {
	
	final ScheduleForm owner;
	
	private final int width;
	
	private final int height;
	
	public MemoFormView(ScheduleForm owner, PartHost host) {
		super(host, R.drawable.schedule_form_memoform);
		this.owner = owner;
		Drawable pushed = host.getDrawable2(R.drawable.schedule_form_memoform);
		width = pushed.getIntrinsicWidth();
		height = pushed.getIntrinsicHeight();
	}
	
	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public float getHeight() {
		return height;
	}
	
	@Override
	public void drawChildren(Canvas g) {
		// The normal image is set again on every draw, and restore undoes any canvas changes made
		// while the children draw.
		g.save();
		try {
			setNormalImage(R.drawable.schedule_form_memoform);
			super.drawChildren(g);
		} finally {
			g.restore();
		}
	}

	@Override
	public void onClick() {
		// A click attaches a MemoFormFactory and posts the refresher on the host that
		// attachFactory returns, so the redraw runs on the new layer's host.
		MemoFormFactory factory = new MemoFormFactory(this);
		PartHost host2 = host.attachFactory(factory);
		MemoFormRefresher refresher = new MemoFormRefresher(this, host2);
		host2.postTask(refresher);
	}

}
