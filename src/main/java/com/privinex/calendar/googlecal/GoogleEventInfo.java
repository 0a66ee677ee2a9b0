/*
 * Immutable snapshot of one provider event instance, keyed by event id; the recurrence rule
 * decides whether GoogleCalendarAccess deduplicates it by id.
 */
package com.privinex.calendar.googlecal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoogleEventInfo {
	final GoogleCalendarAccess owner;
	private String cachedName = null;
	private List<String> cachedTags = new ArrayList<String>();
	private String cachedNote = null;
	private Date cachedDate = null;
	
	final long id;
	final String title;
	final String description;
	final Date start;
	final Date end;
	final boolean allDay;
	final String recurrenceRule;
	
	public GoogleEventInfo(GoogleCalendarAccess accessor, long id, String title, String desc, Date start, Date end, boolean allday, String recurrence) {
		this.owner = accessor;
		this.id = id;
		this.title = title;
		this.description = desc;
		this.start = start;
		this.end = end;
		this.allDay = allday;
		this.recurrenceRule = recurrence;

		// リカレンスがある場合はパースしてみる
		if(this.recurrenceRule != null) {
			this.parseRecurrence();
		}
	}

	// リカレンスの解析（未対応）
	private void parseRecurrence() {
		
	}
	
	public long getId() {
		return this.id;
	}
	
	/**
	 * Any non-null rule counts as recurring; its content is not inspected here.
	 */
	public boolean hasRecurrence() {
		return this.recurrenceRule != null;
	}
}
