/*
 * Arrow button on the board's header. A click toggles the board with animation, and each draw
 * shows selectedColor while the board is expanded and normalColor otherwise, for both the normal
 * and pressed looks. These values are image ids, and setColors swaps the pair when the theme
 * changes.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;

class ToggleButton extends DualStateButton {

	final CalendarPanel panel;
	
	private int normalColor;
	
	private int selectedColor;

	public ToggleButton(CalendarPanel panel, PartHost host, int normalColor, int selectedColor) {
		super(host, normalColor);
		this.panel = panel;
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
	}
	
	public void setColors(int normalColor, int selectedColor) {
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
	}

	@Override
	public void onClick() {
		panel.toggle(true);
	}
	
	@Override
	protected void drawChildren(Canvas c) {
		int color = panel.expanded ? selectedColor : normalColor;
		setNormalImage(color);
		setPressedImage(color);
		super.drawChildren(c);
	}

}
