/*
 * Saves the title editor's fields into the form's schedule, stores it and redraws; cancel only
 * redraws. Unlike the memo submitter, it sets no empty stamp when the schedule has none.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.Settings2;

import java.util.Calendar;

class TitleSubmitter extends ScheduleSubmitter {

	final TitleFormFactory factory;
	
	TitleSubmitter(TitleFormFactory factory, PartHost host, int gravity) {
		super(factory.owner.owner, host, gravity);
		this.factory = factory;
	}
	
	@Override
	protected void onSave() {

		// A start time that is new, or that differs in hour or minute, resets the reminder to the
		// default alarm setting, as when 10:00 is edited to 11:00; an empty hour leaves both start
		// and reminder untouched.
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
		// The end time is written only when its hour text is set; content, title and stamp type
		// are written every time.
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
