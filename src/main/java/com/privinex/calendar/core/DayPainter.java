/*
 * Draws one fixed date as a ViewPart: drawChildren hands it, marked enabled, to drawDay, an empty
 * hook that subclasses override.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;

import java.util.Calendar;

public class DayPainter extends ViewPart {
	private Calendar date;
	
	public DayPainter(Calendar date, PartHost host) {
		super(host);
		this.date = date;
	}

	@Override
	protected void drawChildren(Canvas canvas) {
		drawDay(true, this.date);
	}
	
	protected void drawDay(boolean enabled, Calendar day) {
	}
}
