/*
 * Mutable holder for one calendar event. It owns two Calendar instances that are changed in place
 * by the date and time setters. Date setters copy only year, month and day, and time setters set
 * hour and minute and raise the matching flags. copyFrom copies another record's values but works
 * out the start and end "specified" flags again from the source's time data. eventId, repeatUntil
 * and updatedAt start at -1.
 */
package com.privinex.calendar.event;

import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.util.DateUtil;

import java.util.Calendar;

public class EventRecord {
	
	private long eventId;
	private Stamp stamp;
	private int category;
	private boolean startTimeSet;
	/**
	 * Set to true only by setStartTime. copyFrom sets it from the source's startTimeSet.
	 */
	private boolean startTimeSpecified;
	private boolean endTimeSpecified;
	private String title;
	private String content;
	private boolean reminder;
	private int reminderOffset;
	private long repeatUntil;
	private long updatedAt;
	
	/**
	 * Final and returned as the live instances by the getters, so callers that change them change
	 * this record.
	 */
	private final Calendar startCalendar;
	private final Calendar endCalendar;
	/**
	 * Decimal text of the last hour passed to setEndTime, or "" if none. copyFrom uses it to spot
	 * an end time of 24.
	 */
	private String hourText;
	
	public EventRecord() {
		eventId = -1L;
		stamp = null;
		category = 0;
		startTimeSet = false;
		startTimeSpecified = false;
		endTimeSpecified = false;
		title = null;
		content = null;
		reminder = false;
		reminderOffset = 0;
		repeatUntil = -1L;
		updatedAt = -1L;
		
		startCalendar = Calendar.getInstance();
		DateUtil.clearTime(startCalendar);
		endCalendar = Calendar.getInstance();
		DateUtil.clearTime(endCalendar);
		hourText = "";
	}
	
	/**
	 * Leaves category, both calendars and hourText unchanged. Only the other fields go back to
	 * their constructor values.
	 */
	public void clear() {
		eventId = -1L;
		stamp = null;
		startTimeSet = false;
		startTimeSpecified = false;
		endTimeSpecified = false;
		title = null;
		content = null;
		reminder = false;
		reminderOffset = 0;
		repeatUntil = -1L;
		updatedAt = -1L;
	}
	
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
	
	public long getEventId() {
		return eventId;
	}
	
	public void setStamp(Stamp stamp) {
		this.stamp = stamp;
	}
	
	public Stamp getStamp() {
		return stamp;
	}
	
	public void setCategory(int category) {
		this.category = category;
	}
	
	public int getCategory() {
		return category;
	}
	
	/**
	 * The time of day already in startCalendar is kept, because only the date fields are replaced.
	 */
	public void setStartDate(Calendar calendar) {
		startCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		startCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		startCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	public Calendar getStartCalendar() {
		return startCalendar;
	}
	
	public void setStartTime(int hour, int minute) {
		startCalendar.set(Calendar.HOUR_OF_DAY, hour);
		startCalendar.set(Calendar.MINUTE, minute);
		startTimeSet = true;
		startTimeSpecified = true;
	}
	
	public boolean isStartTimeSet() {
		return startTimeSet;
	}
	
	public boolean isStartTimeSpecified() {
		return startTimeSpecified;
	}
	
	public boolean isEndTimeSpecified() {
		return endTimeSpecified;
	}
	
	public void setEndDate(Calendar calendar) {
		endCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		endCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		endCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	public Calendar getEndCalendar() {
		return endCalendar;
	}
	
	public String getHourText(){
	    return hourText;
	}
	
	/**
	 * With the lenient default Calendar, setEndTime(24, 0) rolls endCalendar to 0:00 of the next
	 * day. hourText keeps "24" so that copyFrom can still treat it as a set end time.
	 */
	public void setEndTime(int hour, int minute) {
		endCalendar.set(Calendar.HOUR_OF_DAY, hour);
		endCalendar.set(Calendar.MINUTE, minute);
		endTimeSpecified = true;
		hourText = Integer.toString(hour);
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setReminder(boolean reminder) {
		this.reminder = reminder;
	}
	
	/**
	 * Returns true only when a reminder was requested and a start time is set.
	 */
	public boolean isReminder() {
		return reminder && startTimeSet;
	}
	
	public int getReminderOffset() {
		return reminderOffset;
	}
	
	public long getRepeatUntil() {
		return repeatUntil;
	}
	
	public void setReminderOffset(int reminderOffset) {
		this.reminderOffset = reminderOffset;
	}
	
	public void setRepeatUntil(long repeatUntil) {
		this.repeatUntil = repeatUntil;
	}
	
	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	public long getUpdatedAt() {
		return updatedAt;
	}
	
	/**
	 * Copies the instants into this record's own calendars rather than sharing them, but shares
	 * the stamp reference. With no start time on the source, both specified flags become false.
	 * Otherwise the end counts as specified when hourText is "24" or the end hour or minute is not
	 * zero. For example, 0:30 counts and 0:00 does not.
	 */
	public void copyFrom(EventRecord event) {
		eventId = event.eventId;
		stamp = event.stamp;
		category = event.category;
		
		startCalendar.setTime(event.startCalendar.getTime());
		
		this.startTimeSet = event.startTimeSet;
		if(event.startTimeSet){
		    this.startTimeSpecified = true;
            // 終了時刻 24 時の指定は 0:00 でも終了時刻ありとして扱う
            if(event.hourText.equals("24")){
                this.endTimeSpecified = true;
            }else{
                if((event.endCalendar.get(Calendar.HOUR_OF_DAY) >= 1)||(event.endCalendar.get(Calendar.MINUTE) >= 1)){
                    this.endTimeSpecified = true;
                }else{
                    this.endTimeSpecified = false;
                }
            }
		}else{
            this.startTimeSpecified = false;
            this.endTimeSpecified = false;
		}
		endCalendar.setTime(event.endCalendar.getTime());

		hourText = event.hourText;

		title = event.title;
		content = event.content;
		
		reminder = event.reminder;
		reminderOffset = event.reminderOffset;
		repeatUntil = event.repeatUntil;
		
		updatedAt = event.updatedAt;
	}
}
