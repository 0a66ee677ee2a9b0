/*
 * Button on the schedule form that opens the title editor; its width and height are fixed at the
 * intrinsic size of its drawable.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.privinex.calendar.R;

class TitleFormView extends DualStateButton {

	final ScheduleForm owner;

	private final int width;
	
	private final int height;
	
	public TitleFormView(ScheduleForm owner, PartHost host) {
		super(host, R.drawable.schedule_form_titleform);
		this.owner = owner;
		Drawable pushed = host.getDrawable2(R.drawable.schedule_form_titleform);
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
			setNormalImage(R.drawable.schedule_form_titleform);
			super.drawChildren(g);
		}finally{
			g.restore();
		}
	}
	
	@Override
	public void onClick() {
		// A click attaches a TitleFormFactory and posts the refresher on the host that
		// attachFactory returns, so the redraw runs on the new layer's host.
		TitleFormFactory factory = new TitleFormFactory(this);
		PartHost host2 = host.attachFactory(factory);
		TitleFormRefresher refresher = new TitleFormRefresher(this, host2);
		host2.postTask(refresher);
	}
}
