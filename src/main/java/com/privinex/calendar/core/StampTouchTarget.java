/*
 * Stamp tile whose hit test only records itself as the palette's selected stamp and never claims
 * the touch.
 */
package com.privinex.calendar.core;

class StampTouchTarget extends StampPart {
	
	final StampPalette host4;
	
	public StampTouchTarget(final StampPalette host, PartHost host2, boolean isLock) {
		super(host2, isLock);
		host4 = host;
	}
	
	@Override
	public boolean hitTest(TouchEvent touch) {
		host4.stampPageView.selectedStamp = this;
		return false;
	}

}
