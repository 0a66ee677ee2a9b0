/*
 * Adds the parent's view to the host at full screen size, shows it, and reports every touch as
 * consumed after passing it to the base dispatch.
 */
package com.privinex.calendar.core;

public class FullScreenLayer extends ViewPart{
	
	public FullScreenLayer(PartHost host, ViewBackedPart parent) {
		super(host);
		host.addView2(parent.getView());
		applyToView(parent.getView(), 0f , 0f, host.getScreenWidth(), host.getScreenHeight());
		host.showView(parent.getView());
	}

	@Override
	protected boolean dispatchTouch(TouchEvent th) {
		
		super.dispatchTouch(th);
		
		// タッチを常に消費する
		return true;
	}

}
