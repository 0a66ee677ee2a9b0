/*
 * Holds one fireworks listing and turns its optional fields into a plain-text details block when
 * it is built. FireworksFetcher creates these from feed entries and may fold later same-day
 * listings into an earlier one through describe() and appendDetail(), setting merged and replacing
 * the title. FireworkEventFactory then reads the fields directly to build a calendar record.
 */
package com.privinex.calendar.fireworks;

import com.privinex.calendar.util.DateUtil;

import java.util.Date;

public class FireworkEvent {
	
	final FireworksFetcher fetcher;
	final long areaCode;
	String title;
	final Date startDate;
	Date endDate;
	final String placeholder;
	String details;
	boolean merged;
	
	public FireworkEvent(FireworksFetcher fetcher, long areaCode, String title, String station, String lastYearNum, String sendingNum, Date startDate, Date endDate, String url, String access) {
		this.fetcher = fetcher;
		this.endDate = null;
		this.placeholder = null;
		this.details = null;
		this.merged = false;
		this.areaCode = areaCode;
		this.title = title;
		this.startDate = startDate;
		// An end time of exactly 00:00 is treated as unknown.
		if (endDate !=null) {
			// Only hours and minutes are checked, so an end of 20:00 is kept while 00:00 (or
			// 00:00:45) leaves endDate null.
			if(!(endDate.getHours() == 0 && endDate.getMinutes() == 0 ))
				this.endDate = endDate;
		}
		// Each optional field is added, as a labelled line, only when it is non-null and not the
		// literal "{}". The order is station, last year's count, launch count, access, then the
		// url, which has no trailing newline.
		StringBuffer buffer = new StringBuffer();
		if (station != null && !station.equals("{}")){
			buffer.append("・最寄り駅:");
			buffer.append(station);
			buffer.append("\n");
		}
		if (lastYearNum != null && !lastYearNum.equals("{}")) {
			buffer.append("・昨年の動員数:");
			buffer.append(lastYearNum);
			buffer.append("人\n");
		}
		
		if (sendingNum != null && !sendingNum.equals("{}")) {
			buffer.append("・打ち上げ数:");
			buffer.append(sendingNum);
			buffer.append("発\n");
		}
		
		if (access != null && !access.equals("{}")) {
			buffer.append("・アクセス:");
			buffer.append(access);
			buffer.append("\n");
		}
		
		if (url != null && !url.equals("{}")) {
			buffer.append(url);
		}
		
		details = buffer.toString();
	}
	
	/**
	 * Builds a title line, then a "start〜end" line where either side may be absent, then the
	 * details. The fetcher uses this text to fold an event into another one's details.
	 */
	public String describe() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(title);
		buffer.append("\n");
		if (startDate != null) {
			buffer.append(DateUtil.formatTime(startDate, null) + "〜");
		}
		if (endDate != null) {
			buffer.append(DateUtil.formatTime(endDate, null));
		}
		buffer.append("\n");
		buffer.append(details);
		buffer.append("\n");
		return buffer.toString();
	}
	
	public void appendDetail(String text) {
		// Keeps the existing details first and adds the new text after a newline separator.
		details = new StringBuffer().append(details).append("\n").append(text).toString();
	}
}
