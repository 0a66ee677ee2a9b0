/*
 * Makes a drawable act as a tab of a CalendarPanel: on a touch whose action value is 0, it becomes
 * the panel's active tab, opens the panel and redraws the host.
 */
package com.privinex.calendar.core;

class ConfirmHandler extends CachedDrawable {

	private ViewPart action;
	final CalendarPanel panel;
	public ConfirmHandler(final CalendarPanel panel,PartHost host,int resid,ViewPart action) {
		super(host, resid);
		this.panel = panel;
		this.action = action;
	}
	
	public ViewPart getAction(){
		return this.action;
	}

	public void begin(){
		panel.activeTab = this;
		host.invalidate();
	}

	protected boolean updateSize() {
		begin();
		panel.toggleOpen(true);
		host.invalidate();
		return true;
	}

	@Override
	public boolean hitTest(TouchEvent event) {
		// Any other action value returns false, so the event is not taken.
		if(event.getAction() == 0)
			return updateSize();
		else
			return false;
	}
}
