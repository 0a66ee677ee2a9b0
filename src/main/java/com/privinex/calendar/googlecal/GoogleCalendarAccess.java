/*
 * Reads calendars and event instances from the Android calendar provider, and writes event edits
 * and deletions back to it. The constructor picks provider URIs and column names by API level, and
 * every query uses them. loadCalendars fills the calendars list that getCalendarIds filters, so it
 * must run first. loadEvents appends the instances of one calendar to the events list that
 * getEvents exposes. Neither list is ever cleared, so repeated loads add to what earlier calls
 * stored. updateEvent and deleteEvent address a provider event by the id the app keeps in
 * EventRecord's updatedAt.
 */
package com.privinex.calendar.googlecal;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.event.EventRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class GoogleCalendarAccess {
	
	/**
	 * Filled only by loadCalendars and read by getCalendarIds.
	 */
	private List<GoogleCalendarInfo> calendars = new ArrayList<GoogleCalendarInfo>();
	/**
	 * Filled by loadEvents through addEventUnique or appendEvent; getEvents returns this same
	 * list.
	 */
	private List<GoogleEventInfo> events = new ArrayList<GoogleEventInfo>();
	
	/*
	 * カレンダー情報へのアクセスに関係する定数
	 */
	// カレンダーのURI
	private final Uri calendarsUri;
	// カラム名
	private final String idColumn;
	private final String accountNameColumn;
	private final String displayNameColumn;
	private final String ownerAccountColumn;
	private final String accessLevelColumn;
	private final String syncEventsColumn;
	// 取得するカラムの一覧＊列挙しないとすべて取得される
	private final String[] calendarProjection;

	/*
	 * イベント情報へのアクセスに関係する定数
	 */
	// イベントのURI
	private final Uri instancesUri;
	// カラム名
	private final String calendarIdSelection;
	private final String instanceSortOrder;
	private final String eventIdColumn;
	private final String titleColumn;
	private final String descriptionColumn;
	private final String beginColumn;
	private final String endColumn;
	private final String allDayColumn;
	private final String rruleColumn;
	// カラム一覧
	private final String[] eventProjection;
	
	private final Uri eventsUri;
	/**
	 * Events-table columns used by updateEvent; unlike the other names they come from
	 * CalendarContract on every API level.
	 */
	private final String eventTitleColumn = CalendarContract.Events.TITLE;
	private final String eventDescriptionColumn = CalendarContract.Events.DESCRIPTION;
	private final String dtStartColumn = CalendarContract.Events.DTSTART;
	private final String dtEndColumn = CalendarContract.Events.DTEND;
	private final String eventAllDayColumn = CalendarContract.Events.ALL_DAY;
	
	/**
	 * Chooses the calendars, instances and events URIs and their column names by API level. From
	 * 14 it uses CalendarContract constants, from 8 literal names under com.android.calendar, and
	 * below 8 the calendar authority. Both projections are built afterwards from the chosen names,
	 * so they always match the branch taken.
	 */
	public GoogleCalendarAccess() {
		// OS APIごとの 定数値の取得
		if (Build.VERSION.SDK_INT >= 14) {
			// API LEVEL 14 以降のAPIを使用する
			this.calendarsUri = CalendarContract.Calendars.CONTENT_URI;
			this.idColumn = CalendarContract.Calendars._ID;
			this.accountNameColumn = CalendarContract.Calendars.ACCOUNT_NAME;
			this.displayNameColumn = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
			this.ownerAccountColumn = CalendarContract.Calendars.OWNER_ACCOUNT;
			this.accessLevelColumn = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
			this.syncEventsColumn = CalendarContract.Calendars.SYNC_EVENTS;
			
			this.instancesUri     = CalendarContract.Instances.CONTENT_URI;
			// カレンダーIDの指定形式
			this.calendarIdSelection = CalendarContract.Instances.CALENDAR_ID + "=";
			// Sorts instances by start day, then by start minute within that day.
			this.instanceSortOrder = CalendarContract.Instances.START_DAY + " ASC, " + CalendarContract.Instances.START_MINUTE + " ASC";
			this.eventIdColumn = CalendarContract.Instances.EVENT_ID;
			this.titleColumn = CalendarContract.Instances.TITLE;
			this.descriptionColumn = CalendarContract.Instances.DESCRIPTION;
			this.beginColumn = CalendarContract.Instances.BEGIN;
			this.endColumn = CalendarContract.Instances.END;
			this.allDayColumn = CalendarContract.Instances.ALL_DAY;
			this.rruleColumn = CalendarContract.Instances.RRULE;
			
			this.eventsUri = CalendarContract.Events.CONTENT_URI;
			
		} else if (Build.VERSION.SDK_INT >= 8) {
			// API LEVEL 8 以降 14未満のAPIを使用する
			this.calendarsUri = Uri.parse("content://com.android.calendar/calendars");
			this.idColumn = "_id";
			this.accountNameColumn = "name";
			this.displayNameColumn = "displayName";
			this.ownerAccountColumn = "ownerAccount";
			this.accessLevelColumn = "access_level";
			this.syncEventsColumn = "sync_events";
			
			this.instancesUri     = Uri.parse("content://com.android.calendar/instances/when");
			// カレンダーIDの指定形式
			this.calendarIdSelection = "Calendars._id=";
			this.instanceSortOrder = "startDay ASC, startMinute ASC";
			this.eventIdColumn = "event_id";
			this.titleColumn = "title";
			this.descriptionColumn = "description";
			this.beginColumn = "begin";
			this.endColumn = "end";
			this.allDayColumn = "allDay";
			this.rruleColumn = "rrule";
			
			this.eventsUri = Uri.parse("content://com.android.calendar/events");
			
		} else {
			// API LEVEL 8 未満
			this.calendarsUri     = Uri.parse("content://calendar/calendars");
			this.idColumn = "_id";
			this.accountNameColumn = "name";
			this.displayNameColumn = "displayName";
			this.ownerAccountColumn = "ownerAccount";
			this.accessLevelColumn = "access_level";
			this.syncEventsColumn = "sync_events";
			

			this.instancesUri     = Uri.parse("content://calendar/instances/when");
			// カレンダーIDの指定形式
			this.calendarIdSelection = "Calendars._id=";
			this.instanceSortOrder = "startDay ASC, startMinute ASC";
			this.eventIdColumn = "event_id";
			this.titleColumn = "title";
			this.descriptionColumn = "description";
			this.beginColumn = "begin";
			this.endColumn = "end";
			this.allDayColumn = "allDay";
			this.rruleColumn = "rrule";
			
			this.eventsUri = Uri.parse("content://calendar/events");
		}
		
		// APIごとのカラムを列挙
		this.calendarProjection = 
			new String[] { this.idColumn, this.accountNameColumn, this.displayNameColumn, this.ownerAccountColumn, this.accessLevelColumn, this.syncEventsColumn};
		this.eventProjection = 
			new String[] { this.eventIdColumn, this.titleColumn, this.descriptionColumn, this.beginColumn, this.endColumn, this.allDayColumn, this.rruleColumn };

	}
	
	/**
	 * Queries every calendar row and appends one GoogleCalendarInfo per row; it returns true only
	 * if at least one row was added. A failed query is logged and yields false. An error while
	 * reading rows is logged, keeps the rows added so far, and the cursor is still closed.
	 */
	public boolean loadCalendars(Context context) {
		boolean result = false;
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(this.calendarsUri, this.calendarProjection, null, null, null);
		}catch(Exception e) {
			FlurryWrapper.logError("GoogleCalendarAccess", "initCalendars", e);
			e.printStackTrace();
			cur = null;
		}
		
		if(cur!=null) {
			try {
				try {
					while(cur.moveToNext()) {
						// Sync counts as on unless the column reads exactly "0", so a null value
						// is treated as synced.
						GoogleCalendarInfo calinfo = new GoogleCalendarInfo(
							this, 
							cur.getLong(cur.getColumnIndex(this.idColumn)), 
							cur.getString(cur.getColumnIndex(this.accountNameColumn)), 
							cur.getString(cur.getColumnIndex(this.displayNameColumn)), 
							cur.getString(cur.getColumnIndex(this.ownerAccountColumn)), 
							cur.getInt(cur.getColumnIndex(this.accessLevelColumn)), 
							("0".equals(cur.getString(cur.getColumnIndex(this.syncEventsColumn))) == false));
						this.calendars.add(calinfo);
						result = true;
					}
				} catch (Exception e) {
					FlurryWrapper.logError("GoogleCalendarAccess", "initCalendars", e);
					e.printStackTrace();
				}
			} finally {
				cur.close();
			}
		}
		return result;
	}

	// 指定された種別（0＝アカウント所有、1＝連絡先グループ）に該当するカレンダーIDの列を返す
	public List<Long> getCalendarIds(int calendarId, boolean synced) {
		// Keeps the stored calendar order. With synced true, calendars whose sync flag is off are
		// skipped before the type test. Any type other than 0 or 1 yields an empty list. Example:
		// a synced calendar whose ownerAccount equals its displayName is included for type 0.
		List<Long> ids = new ArrayList<Long>();
		
		if(this.calendars != null) {
			for(int i = 0; i < this.calendars.size(); ++i) {
				// まず同期されていなければやめ
				if(synced && this.calendars.get(i).isSyncEnabled() == false) {
					continue;
				}

				switch(calendarId) {
				case 0:
					// アカウントに対して所有権を持つカレンダーの場合
					if(this.calendars.get(i).isOwnedByAccount()) {
						ids.add(Long.valueOf(this.calendars.get(i).id));
					}
					break;
					
				case 1:
					// 連絡先グループの場合
					if(this.calendars.get(i).isContactsGroup()) {
						ids.add(Long.valueOf(this.calendars.get(i).id));
					}					
					break;
					
				default:
					break;
				}
			}
		}
		return ids;
	}

	// 日付範囲の開始日、終了日を指定してイベントを読み込む
	public boolean loadEvents(Context context, long calendarId, long startDate, long endDate, boolean unique) {
		// Returns true when at least one instance row was read. Instances are occurrences, so a
		// recurring event can produce several rows with one event id; unique keeps a single entry
		// per recurring event id.
		boolean result = false;
		
		Uri.Builder builder = this.instancesUri.buildUpon();
		
		// The instances URI takes the range as two path segments, start then end, in epoch
		// milliseconds; the provider returns the occurrences that fall within it.
		ContentUris.appendId(builder, startDate);
	    ContentUris.appendId(builder, endDate);
	    Cursor cur = null;
		try {
			// The calendar id is appended to the selection text as a number, with no selection
			// arguments.
			cur = context.getContentResolver().query(builder.build(), 
				this.eventProjection, 
				this.calendarIdSelection + calendarId, 
				null, 
				this.instanceSortOrder);
		}catch(Exception e) {
			FlurryWrapper.logError("GoogleCalendarAccess", "initEventData", e);
			e.printStackTrace();
			cur = null;
		}
		
		if(cur != null) {
			try {
				while(cur.moveToNext()) {
					// allDay is true unless the column reads exactly "0"; begin and end are epoch
					// milliseconds wrapped in Dates.
					GoogleEventInfo item = new GoogleEventInfo(
						this,
						cur.getLong(cur.getColumnIndex(this.eventIdColumn)), 
						cur.getString(cur.getColumnIndex(this.titleColumn)), 
						cur.getString(cur.getColumnIndex(this.descriptionColumn)), 
						new Date(cur.getLong(cur.getColumnIndex(this.beginColumn))), 
						new Date(cur.getLong(cur.getColumnIndex(this.endColumn))), 
						("0".equals(cur.getString(cur.getColumnIndex(this.allDayColumn))) == false), 
						cur.getString(cur.getColumnIndex(this.rruleColumn)));
					
					if(unique) {
						this.addEventUnique(item);
					} else {
						this.appendEvent(item);
					}
					
					result = true;
				}
			} catch (Exception e) {
				FlurryWrapper.logError("GoogleCalendarAccess", "initEventData", e);
				e.printStackTrace();
			}finally {
				cur.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the live list, so later loads change what a caller already holds.
	 */
	public List<GoogleEventInfo> getEvents() {
		return this.events;
	}
	
	// 繰り返しイベントはIDの同じイベントが存在すれば追加しない
	private void addEventUnique(GoogleEventInfo eventInfo) {
		// Recurring events are matched by id. The loop appends at the last index if no earlier
		// entry matched; the next pass then meets the new entry itself and breaks. Example: with
		// stored ids 5 and 7, an incoming recurring 9 is added once and an incoming 7 is dropped.
		// Non-recurring events are always appended.
		if(eventInfo != null) {
			if(eventInfo.hasRecurrence()) {
				if(this.events.size() > 0) {
					int i;
					for(i = 0; i < this.events.size(); ++i) {
						if(this.events.get(i).getId() == eventInfo.getId()) {
							break;
						}
						if(i == this.events.size() - 1) {
							this.events.add(eventInfo);
						}
					}
				} else {
					this.events.add(eventInfo);
				}
			} else {
				this.events.add(eventInfo);
			}
		}
	}
	
	private void appendEvent(GoogleEventInfo eventInfo) {
		if(eventInfo != null) {
			this.events.add(eventInfo);
		}
	}
	
	/**
	 * イベントを更新する
	 * @param context　Context
	 * @param calendarEvent　更新対象のイベント（最低限self.updatedAtが設定されていること）
	 * @return　true＝更新に成功（DBのrowsAffectedesが1以上）
	 * 			false＝更新に失敗（updatedAtがない、ID指定が間違っている）
	 */
	public boolean updateEvent(Context context, EventRecord calendarEvent) {
		boolean ret = false;
		
		if(calendarEvent == null) {
			return ret;
		}
		
		// 最低限updatedAt（＝GoogleCal側のID）を指定しなければならない
		if(calendarEvent.getUpdatedAt() < 0L) {
			return ret;
		}
		
		// Title and description are written on every update; times are written only when a start
		// time is set.
		ContentValues event_values = new ContentValues();
		
		event_values.put(this.eventTitleColumn, calendarEvent.getTitle());
		event_values.put(this.eventDescriptionColumn, calendarEvent.getContent());

		if(calendarEvent.isStartTimeSpecified()) {
			// Start and end are both built in the default time zone on the start's date, and only
			// the end's hour and minute are used; an end before the start falls on the next day.
			// Example: start 10 Mar 22:00 and end 01:00 are written as 10 Mar 22:00 to 11 Mar 01:00.
			Calendar starttime = Calendar.getInstance();
			// clear() zeroes seconds and milliseconds, so the stored start is exact to the minute.
			starttime.clear();
	        int start_year = calendarEvent.getStartCalendar().get(Calendar.YEAR);
	        int start_month = calendarEvent.getStartCalendar().get(Calendar.MONTH);
	        int start_day = calendarEvent.getStartCalendar().get(Calendar.DAY_OF_MONTH);
			starttime.set(
				start_year, 
				start_month, 
				start_day, 
				calendarEvent.getStartCalendar().get(Calendar.HOUR_OF_DAY), 
				calendarEvent.getStartCalendar().get(Calendar.MINUTE));
			long startmillis = starttime.getTimeInMillis();
			event_values.put(this.dtStartColumn, startmillis);
			if(calendarEvent.isEndTimeSpecified()) {
				int endtimeHour = calendarEvent.getEndCalendar().get(Calendar.HOUR_OF_DAY);
				int endtimeMinute = calendarEvent.getEndCalendar().get(Calendar.MINUTE);
				Calendar endtime = Calendar.getInstance();
				endtime.clear();
				endtime.set(start_year, start_month, start_day, endtimeHour, endtimeMinute);
				if (endtime.getTimeInMillis() < startmillis) {
					endtime.add(Calendar.DAY_OF_MONTH, 1);
				}
				long endmillis = endtime.getTimeInMillis();
				event_values.put(this.dtEndColumn, endmillis);
			} else {
				// With no end time, DTEND equals DTSTART, giving a zero-length event.
				event_values.put(this.dtEndColumn, startmillis);
			}
		}
		
		// Without a start time the event is flagged all-day, and its DTSTART and DTEND are left as
		// they are in the provider.
		if(calendarEvent.isStartTimeSpecified()) {
			event_values.put(this.eventAllDayColumn, 0);
		} else {
			event_values.put(this.eventAllDayColumn, 1);
		}

		// updatedAt carries the provider event id, so the row URI is the events URI with that id
		// appended. The result is true only when more than zero rows change; provider exceptions
		// are logged and give false.
		Uri uri = ContentUris.withAppendedId(this.eventsUri, calendarEvent.getUpdatedAt());
		ContentResolver cr = context.getContentResolver();
		try {
			int rowsAffected = cr.update(uri, event_values, null, null);
			if(rowsAffected > 0) {
				ret = true;
			}
		} catch (Exception e) {
			FlurryWrapper.logError("GoogleCalendarAccess", "editCalendarEvent", e);
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * イベントを削除する
	 * @param context　Context
	 * @param calendarEvent　削除対象のイベント（最低限self.updatedAtが設定されていること）
	 * @return　true＝削除に成功（DBのrowsAffectedesが1以上）
	 * 			false＝削除に失敗（updatedAtがない、ID指定が間違っている）
	 */
	public boolean deleteEvent(Context context, EventRecord calendarEvent) {
		boolean ret = false;
		
		if(calendarEvent == null) {
			return ret;
		}
		
		// 最低限updatedAtを指定しなければならない
		if(calendarEvent.getUpdatedAt() < 0L) {
			return ret;
		}

		// Uses the same row addressing as updateEvent; delete is not wrapped in a try, so a
		// provider exception reaches the caller.
		Uri uri = ContentUris.withAppendedId(this.eventsUri, calendarEvent.getUpdatedAt());
		// コンテントリゾルバ
		ContentResolver cr = context.getContentResolver();
		int rowsAffected = cr.delete(uri, null, null);
		if(rowsAffected > 0) {
			ret = true;
		}
		
		return ret;
	}
	
}
