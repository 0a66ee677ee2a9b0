/*
 * Saves the memo editor's fields into the form's schedule, giving it an empty stamp first if it
 * has none, then stores it and redraws; cancel only redraws.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.stamp.Stamp;

import java.util.Calendar;

class MemoSubmitter extends ScheduleSubmitter {

	final MemoFormFactory factory;
	
	MemoSubmitter(MemoFormFactory factory, PartHost host, int gravity) {
		super(factory.owner.owner, host, gravity);
		this.factory = factory;
	}
	
	@Override
	protected void onSave() {
		if (factory.owner.owner.schedule.getStamp() == null) {
			factory.owner.owner.setStamp(Stamp.getEmptyStamp(factory.owner.owner.context, factory.owner.owner.context.getResources()));
		}

		// The reminder reverts to the default alarm setting when a start time is newly set or its
		// hour or minute changes: a saved 09:30 edited to 09:45 resets it, while 09:30 left as is
		// keeps it.
		if (hasStartTime()) {
			if (factory.owner.owner.schedule.isStartTimeSpecified() == false) {
				factory.owner.owner.schedule.setReminder(Settings2.load(host.getContext()).isAlarmDefaultOn(factory.owner.owner.context));
			} else if (factory.owner.owner.schedule.getStartCalendar() != null){
				Calendar time = factory.owner.owner.schedule.getStartCalendar();
				if(time.get(Calendar.HOUR_OF_DAY) !=  getStartHour() || time.get(Calendar.MINUTE) != getStartMinute()){
					factory.owner.owner.schedule.setReminder(Settings2.load(host.getContext()).isAlarmDefaultOn(factory.owner.owner.context));
				}
			}
			factory.owner.owner.schedule.setStartTime(getStartHour(), getStartMinute());
		}
		// Start and end are written only when their hour text is not empty; content, title and
		// stamp type are always written.
		if (hasEndTime()) {
			factory.owner.owner.schedule.setEndTime(getEndHour(), getEndMinute());
		}
		factory.owner.owner.schedule.setContent(getMemo());
		factory.owner.owner.schedule.setTitle(getPlace());
		factory.owner.owner.schedule.setReminderOffset(getStampType());

		factory.owner.owner.save(true); 
		host.requestRedraw();
		host.refresh();
	}
	
	@Override
	protected void onCancel() {
		host.requestRedraw();
		host.refresh();
	}

}
