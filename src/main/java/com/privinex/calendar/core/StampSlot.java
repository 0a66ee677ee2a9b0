/*
 * One stamp slot of the schedule form, known by its index: it keeps the last stamp set in stamp3
 * so a cleared display can be restored, and on touch it selects itself and starts a drag.
 */
package com.privinex.calendar.core;

import android.graphics.PointF;

import com.privinex.calendar.stamp.Stamp;

class StampSlot extends StampPart {

	final ScheduleForm owner;

	final int index;
	
	private Stamp stamp3;
	
	public StampSlot(ScheduleForm owner, PartHost host, int index) {
		super(host, false);
		this.owner = owner;
		this.index = index;
	}
	
	// 選択されたスタンプを表示
	@Override
	public void setStamp(Stamp stamp) {
		this.stamp3 = stamp;
		super.setStamp(stamp);
		host.invalidate();
	}
	
	public void updateSize() {
		// Clears only the displayed stamp; stamp3 stays, so restoreStamp can put it back.
		super.setStamp(null);
	}
	
	// 追加されたスタンプをセットしなおす
	public void restoreStamp() {
		super.setStamp(stamp3);
	}
	
	@Override
	public boolean hitTest(TouchEvent event) {
		boolean result = false;
		// Only action 0 on a slot that shows a stamp is consumed, and the touch point is mapped
		// into the form's coordinates before the drag starts.
		if (event.getAction() == 0 && getStamp() != null) {
			owner.selectStamp(index);
			if (owner.stampBar != null) 
				owner.stampBar.onCalendarChanged(owner.schedule.getStartCalendar(), index);
			if (getStamp() != null) {
				PointF point = new PointF();
				event.mapEventTo(owner, point);
				owner.startDrag(index, point.x, point.y);
			}
			host.invalidate();
			result = true;
		}
		return result;
	}

	
}
