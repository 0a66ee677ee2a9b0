/*
 * Reports a fixed size of 640 by 360 units; all other behaviour comes from ViewPart.
 */
package com.privinex.calendar.core;

public class FixedPanel extends ViewPart {

	public FixedPanel(PartHost host) {
		super(host);
	}

	@Override
	public float getWidth() {
		return 640;
	}

	@Override
	public float getHeight() {
		return 360;
	}
	
}
