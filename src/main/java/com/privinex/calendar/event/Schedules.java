/*
 * Keeps one day's schedules in memory, keyed by position, and writes its changes through to the
 * schedules table. A static cache maps local-midnight dates to day objects; ensureCached fills it
 * from a single range query around the requested time, and getDay and getOrCreateDay read from it.
 * Instance mutators write to the database and then notify registered day listeners after a change,
 * while the private row helpers notify schedule listeners. Static finders run filtered queries and
 * hand back closable iterators that the caller must close, or null when inputs are rejected or the
 * cursor cannot be wrapped.
 */
package com.privinex.calendar.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;
import android.util.SparseArray;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.tracking.ConversionTracker;
import com.privinex.calendar.util.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Schedules implements Iterable<EventRecord> {

	/**
	 * Position from which a displaced record is re-added when saveSchedule is not overwriting; it
	 * is public and mutable, so changing it shifts where displaced records land.
	 */
	public static int syncPosition = 4;

	// cached range: 20 weeks, centered on the requested day
	private static final long CACHE_RANGE = 12096000000L;
	/**
	 * cacheLoaded and cacheStart describe the window held in dayCache, from cacheStart for
	 * CACHE_RANGE milliseconds; dayCache only gains entries for days that had rows, or days added
	 * through getOrCreateDay.
	 */
	private static boolean cacheLoaded = false;
	private static long cacheStart;
	private static final Map<Date, Schedules> dayCache = new HashMap<Date, Schedules>();
	private static final List<DayChangeListener> dayListeners = new ArrayList<DayChangeListener>();
	private static final List<ScheduleListener> scheduleListeners = new ArrayList<ScheduleListener>();

	/**
	 * After this, every getDay call misses and reloads the window from the database.
	 */
	public static synchronized void clearCache() {
		cacheLoaded = false;
		dayCache.clear();
	}

	public static synchronized void clearListeners() {
		dayListeners.clear();
		scheduleListeners.clear();
	}

	/**
	 * The range is half-open, and ordering by start_date then position makes each day's rows
	 * contiguous, which ensureCached relies on to group them.
	 */
	private static Cursor queryScheduleRange(Context c, long start_date,
			long end_date) {
		SQLiteDatabase db = CalendarDatabase.getInstance(c).getDatabase();
		return db.rawQuery(
				"SELECT * FROM schedules WHERE start_date >= ? AND start_date < ? "
						+ "ORDER BY start_date, position",
				new String[] { String.valueOf(start_date),
						String.valueOf(end_date) });
	}

	/**
	 * Builds the row for an event, storing start_date as local midnight of its start day;
	 * source_type, repeat_src_id and sync_src_id carry the reminder offset, repeat end and update
	 * time, which ScheduleCursor reads back into the same fields.
	 */
	private static ContentValues toValues(EventRecord s) {
		ContentValues v = new ContentValues();
		Calendar start = s.getStartCalendar();

		// set day from start date
		Calendar day = Calendar.getInstance();
		day.setTime(start.getTime());
		DateUtil.clearTime(day);

		//日付の変換 start_dateには0:00:00をいれる
		v.put("start_date", day.getTimeInMillis());
		// An hour text below 24 keeps end_date on the start day; an empty text or one of 24 or
		// more puts end_date at the next midnight, 86,400,000 ms later. parseInt throws on
		// non-numeric text.
		if (!s.getHourText().equals("") &&
				Integer.parseInt(s.getHourText()) < 24) {
			v.put("end_date", day.getTimeInMillis());
		} else {
			v.put("end_date", day.getTimeInMillis() + 1000 * 60 * 60 * 24);
		}

		// position（category）
		v.put("position", s.getCategory());

		if (s.isStartTimeSet()) {
			int hour = start.get(Calendar.HOUR_OF_DAY);
			// Times are packed as HHMM, so 9:05 becomes 905.
			v.put("start_time", (hour * 100) + (start.get(Calendar.MINUTE)));

			if (s.isEndTimeSpecified()) {
				Calendar end = s.getEndCalendar();

				String hourEndText = s.getHourText();
				int hourEnd = 0;
				if (!hourEndText.equals("")) {
					hourEnd = Integer.parseInt(hourEndText);
				}
				// The end hour comes from the hour text, not from the end calendar, so text "26"
				// with end minute 15 stores 2615; empty text counts as hour 0.
				v.put("end_time", (hourEnd * 100) + (end.get(Calendar.MINUTE)));
			} else
				v.putNull("end_time");
		} else {
			v.putNull("start_time");
			v.putNull("end_time");
		}

		if (s.getStamp() != null)
			v.put("stamp_id", s.getStamp().getId());
		else
			v.putNull("stamp_id");

		if (s.getTitle() != null)
			v.put("subject", s.getTitle());
		else
			v.putNull("subject");

		if (s.getContent() != null)
			v.put("memo", s.getContent());
		else
			v.putNull("memo");

		v.put("alarm", s.isReminder() ? 1 : 0);
		v.put("source_type", s.getReminderOffset());
		v.put("repeat_src_id", s.getRepeatUntil());
		v.put("sync_src_id", s.getUpdatedAt());
		return v;
	}

	/**
	 * insert returns -1 on failure, so the id is assigned and listeners hear of the row only when
	 * it was written.
	 */
	private static void insertSchedule(Context c, EventRecord s) {
		long id = CalendarDatabase.getInstance(c).getDatabase()
				.insert("schedules", null, toValues(s));
		if (id >= 0) {
			s.setEventId(id);
			for (ScheduleListener l : scheduleListeners)
				l.onScheduleAdded(s);
		}
	}

	/**
	 * Deletes by row id alone; listeners are told only when at least one row went away.
	 */
	private static void deleteSchedule(Context c, EventRecord s) {
		if (CalendarDatabase
				.getInstance(c)
				.getDatabase()
				.delete("schedules", "_id = ?",
						new String[] { String.valueOf(s.getEventId()) }) > 0) {
			for (ScheduleListener l : scheduleListeners)
				l.onScheduleDeleted(s);
		}
	}

	/**
	 * Listeners get onScheduleAdded even when the update matched no row.
	 */
	private static void updateSchedule(Context c, EventRecord s) {
		CalendarDatabase
				.getInstance(c)
				.getDatabase()
				.update("schedules", toValues(s), "_id = ?",
						new String[] { String.valueOf(s.getEventId()) });
		for (ScheduleListener l : scheduleListeners)
			l.onScheduleAdded(s);
	}

	/**
	 * 同期予定をDB上で更新し、更新できなければ新規に保存する
	 */
	private boolean updateOrSaveSyncSchedule(Context context, EventRecord s,
			long id) {
		// Returns false only for a null record or a negative update time; otherwise it returns
		// true whatever happened. A matching row, found by id plus the sync keys, is updated in
		// place. It keeps its position when the start day is unchanged; otherwise it takes the
		// first free position of the new day. When no row was updated, the record gets a free
		// position on its start day and is saved through this instance's saveSchedule without
		// overwrite.
		boolean result = true;
		int updateResult = 0;
		// 検索条件選定(id,updatedAt)
		if (s == null || s.getUpdatedAt() < 0) {
			result = false;
		} else {
			// カテゴリ設定
			Schedules daySchedules = Schedules.getDay(context, s
					.getStartCalendar().getTime());
			// 合致するEventRecordを取り出す
			ClosableScheduleIterator it = findSyncScheduleByIdAndSource(
					context, s, id);
			if (it != null && it.hasNext()) {

				// The stored row's id and stamp are copied onto the incoming record, so the update
				// targets that row and keeps its stamp.
				EventRecord dbrecord = it.next();

				if (dbrecord != null) {
					if (DateUtil.isSameDay(s.getStartCalendar(),
							dbrecord.getStartCalendar()))
						s.setCategory(dbrecord.getCategory());
					else
						s.setCategory(daySchedules.findFreePosition(0));
					s.setEventId(dbrecord.getEventId());
					s.setStamp(dbrecord.getStamp());

					// アップデート
					updateResult = CalendarDatabase
							.getInstance(context)
							.getDatabase()
							.update(
									"schedules",
									toValues(s),
									"_id = ? and sync_src_id = ? and source_type = ?",
									new String[] {
											String.valueOf(s.getEventId()),
											String.valueOf(s.getUpdatedAt()),
											String.valueOf(s
													.getReminderOffset()) });
					if (updateResult > 0)
						for (ScheduleListener l : scheduleListeners)
							l.onScheduleAdded(s);
				}
			}
			// The iterator holds a database cursor, so it is closed whether or not a row was
			// found; close failures are logged.
			if (it != null) {
				try {
					it.close();
				} catch (IOException e) {
					FlurryWrapper.logError("Schedules", "updateOrSaveSyncScheduleFromDB", e);
					e.printStackTrace();
				}
			}

			// アップデートしなかったらインサートだべ
			if (updateResult == 0) {
				s.setCategory(daySchedules.findFreePosition(0));
				saveSchedule(context, s, false);
			}
		}
		return result;
	}

	// EventRecordのsync_src_id,source_typeと期間からSyncSchedulesを読み込む
	// 期間が両方とも負なら期間で絞り込まない
	public ClosableScheduleIterator findSyncSchedules(Context context,
			EventRecord s, long range_start_datetime, long range_end_datetime) {
		// Both bounds must be negative to skip the date filter; when the filter applies, both
		// bounds are exclusive. Returns null for a null record, a negative update time or a cursor
		// that could not be wrapped.
		if (s == null || s.getUpdatedAt() < 0)
			return null;

		Cursor cursor = null; 
		if(range_start_datetime < 0 && range_end_datetime < 0){
			cursor = CalendarDatabase
					.getInstance(context)
					.getDatabase()
					.rawQuery("select * from schedules where sync_src_id = ?" +
							" and source_type = ?",
							new String[] {String.valueOf(s.getUpdatedAt()), 
										  String.valueOf(s.getReminderOffset())}
					);
		}
		else {
			cursor = CalendarDatabase
				.getInstance(context)
				.getDatabase()
				.rawQuery("select * from schedules where sync_src_id = ?" +
						" and source_type = ? and start_date > ? and start_date < ?",
						new String[] {String.valueOf(s.getUpdatedAt()), 
									  String.valueOf(s.getReminderOffset()),
									  String.valueOf(range_start_datetime),
									  String.valueOf(range_end_datetime)}
				);
		}
		ClosableScheduleIterator cursorIt = null;
		try{
			cursorIt = wrapCursor(context, cursor);
		} catch(RuntimeException e){
			FlurryWrapper.logError("Schedules", "getSyncScheduleBySyncSrcId", e);
			e.printStackTrace();
			cursor.close();
		} catch(Error e){
			FlurryWrapper.logError("Schedules", "getSyncScheduleBySyncSrcId", e);
			e.printStackTrace();
			cursor.close();
		}
		return cursorIt;
	}
	
	// sync_src_id >= 0,source_type,start_datetimeからSyncSchedulesを読み込む
	public static ClosableScheduleIterator findSyncSchedulesByType(Context context, 
			int sourceType, long range_start_datetime, long range_end_datetime) {
		
		Cursor cursor = null; 
		// Unlike findSyncSchedules, one negative bound is enough to drop the date filter; every
		// row with a sync id of at least 0 and this source type qualifies.
		if (range_start_datetime < 0 || range_end_datetime < 0) {
			cursor = CalendarDatabase
					.getInstance(context)
					.getDatabase()
					.rawQuery("select * from schedules where sync_src_id >= ?" +
							" and source_type = ?",
							new String[] {"0".toString(), 
								  String.valueOf(sourceType)}
					);
		} else {
			cursor = CalendarDatabase
				.getInstance(context)
				.getDatabase()
				.rawQuery("select * from schedules where sync_src_id >= ?" +
						" and source_type = ? and start_date > ? and start_date < ?",
						new String[] {"0".toString(), 
									  String.valueOf(sourceType),
									  String.valueOf(range_start_datetime),
									  String.valueOf(range_end_datetime)}
				);
		}
		ClosableScheduleIterator cursorIt = null;
		try{
			cursorIt = wrapCursor(context, cursor);
		} catch(RuntimeException e){
			FlurryWrapper.logError("Schedules", "getSyncSchedule", e);
			e.printStackTrace();
			cursor.close();
		} catch(Error e){
			FlurryWrapper.logError("Schedules", "getSyncSchedule", e);
			e.printStackTrace();
			cursor.close();
		}
		return cursorIt;
	}
	
	// sync_src_id,source_type,start_datetimeからSyncSchedulesを読み込む
	public static ClosableScheduleIterator findSyncSchedulesBySource(Context context, 
			long sync_source_id, int sourceType, long range_start_datetime, long range_end_datetime) {
		
		Cursor cursor = null; 
		// Same filtering as findSyncSchedulesByType, but matching one sync id exactly.
		if (range_start_datetime < 0 || range_end_datetime < 0) {
			cursor = CalendarDatabase
					.getInstance(context)
					.getDatabase()
					.rawQuery("select * from schedules where sync_src_id = ?" +
							" and source_type = ?",
							new String[] {String.valueOf(sync_source_id), 
								  String.valueOf(sourceType)}
					);
		} else {
			cursor = CalendarDatabase
				.getInstance(context)
				.getDatabase()
				.rawQuery("select * from schedules where sync_src_id = ?" +
						" and source_type = ? and start_date > ? and start_date < ?",
						new String[] {String.valueOf(sync_source_id), 
									  String.valueOf(sourceType),
									  String.valueOf(range_start_datetime),
									  String.valueOf(range_end_datetime)}
				);
		}
		ClosableScheduleIterator cursorIt = null;
		try{
			cursorIt = wrapCursor(context, cursor);
		} catch(RuntimeException e){
			FlurryWrapper.logError("Schedules", "getSyncSchedule", e);
			e.printStackTrace();
			cursor.close();
		} catch(Error e){
			FlurryWrapper.logError("Schedules", "getSyncSchedule", e);
			e.printStackTrace();
			cursor.close();
		}
		return cursorIt;
	}

	// EventRecordと_idからSyncSchedulesを読み込む
	public ClosableScheduleIterator findSyncScheduleByIdAndSource(Context context,
			EventRecord s, long id) {
		// Matches rows carrying this id together with the record's sync id and source type;
		// returns null for a null record or a negative update time.
		if (s == null || s.getUpdatedAt() < 0)
			return null;

		Cursor cursor = CalendarDatabase
				.getInstance(context)
				.getDatabase()
				.rawQuery("select * from schedules where _id = ? and sync_src_id = ? and source_type = ?",
						new String[] { String.valueOf(id),
								String.valueOf(s.getUpdatedAt()),
								String.valueOf(s.getReminderOffset()),}
				);
		ClosableScheduleIterator it = null;
		try {
			it = wrapCursor(context, cursor);
		} catch(RuntimeException e){
			FlurryWrapper.logError("Schedules", "getSyncScheduleBySyncSrcIdAndId", e);
			e.printStackTrace();
			cursor.close();
		} catch(Error e){
			FlurryWrapper.logError("Schedules", "getSyncScheduleBySyncSrcIdAndId", e);
			e.printStackTrace();
			cursor.close();
		}
		return it;
	}

	public static ClosableScheduleIterator findSchedulesByStamp(Context context,
			long stampId) {
		// Negative stamp ids return null without querying.
		if (stampId < 0)
			return null;

		Cursor cursor = CalendarDatabase.getInstance(context).getDatabase()
				.rawQuery("select * from schedules where stamp_id = ?", 
					new String[] {String.valueOf(stampId)}
		);
		ClosableScheduleIterator it = null;
		try {
			it = wrapCursor(context, cursor);
		} catch(RuntimeException e){
			FlurryWrapper.logError("Schedules", "getSchedulesOfStamp", e);
			e.printStackTrace();
			cursor.close();
		} catch(Error e){
			FlurryWrapper.logError("Schedules", "getSchedulesOfStamp", e);
			e.printStackTrace();
			cursor.close();
		}
		return it;
	}
	
	/**
	 * The constructor moves the cursor and can throw IllegalStateException; the cursor is then
	 * closed and null returned, so every caller must handle null.
	 */
	private static ClosableScheduleIterator wrapCursor(Context context, Cursor cursor) {
		ScheduleCursor ret;
		try {
			ret = new ScheduleCursor(cursor, context);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			FlurryWrapper.logError("Schedules", "createScheduleCursor", e);
			cursor.close();
			ret = null;
		}
		return ret;
	}

	/**
	 * The window check runs once without the lock and again inside it, because another thread may
	 * load the window between the two checks.
	 */
	private static void ensureCached(Context c, long timestamp) {

		if (cacheLoaded && cacheStart <= timestamp
				&& timestamp < cacheStart + CACHE_RANGE)
			return;

		synchronized (Schedules.class) {
			if (cacheLoaded && cacheStart <= timestamp
					&& timestamp < cacheStart + CACHE_RANGE)
				return;

			cacheLoaded = true;

			// clear existing cache
			dayCache.clear();

			// Centers the window: a request at time T loads [T - 70 days, T + 70 days), since half
			// of CACHE_RANGE is 6,048,000,000 ms.
			timestamp -= CACHE_RANGE / 2;
			cacheStart = timestamp;
			Cursor rangeCursor = queryScheduleRange(c, timestamp, timestamp + CACHE_RANGE);
			ClosableScheduleIterator cursor = null;
			try{
				cursor = wrapCursor(c, rangeCursor);
			} catch(RuntimeException e){
				rangeCursor.close();
				cacheLoaded = false;
				FlurryWrapper.logError("Schedules", "ensureCached", e);
				e.printStackTrace();
			} catch(Error e){
				rangeCursor.close();
				cacheLoaded = false;
				FlurryWrapper.logError("Schedules", "ensureCached", e);
				e.printStackTrace();
			}
			
			// A failed wrap leaves cacheLoaded false so the next call retries, and the cleared
			// dayCache stays empty.
			if (cursor == null)
				cacheLoaded = false;
			try {
				Schedules cached = null;
				Calendar scal = Calendar.getInstance();
				if(cursor != null){
					while (cursor.hasNext()){
						EventRecord s = (EventRecord)cursor.next();

						scal.setTimeInMillis(s.getStartCalendar()
								.getTimeInMillis());
						DateUtil.clearTime(scal);

						// Rows arrive sorted by start_date, so a new day object starts whenever
						// the day changes; a second row with the same position on one day replaces
						// the first in the sparse array.
						if (cached == null
								|| !DateUtil.isSameDay(cached.getCalendar(), scal)) {
							cached = new Schedules(scal.getTimeInMillis());
							dayCache.put(scal.getTime(), cached);
						}

						cached.schedules.put(s.getCategory(), s);
					}
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (IOException e) {
						FlurryWrapper.logError("Schedules", "ensureCached", e);
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Counts rows up to limit, so countSchedules(c, 1) is 0 only when the table is empty; errors
	 * are logged and leave the count at 0.
	 */
	public static int countSchedules(Context context, int limit) {
		int cnt = 0;
		Cursor c = CalendarDatabase.getInstance(context).getDatabase()
				.rawQuery("select _id from schedules limit ?",
						new String[] { new Integer(limit).toString() });
		try{
			cnt = c.getCount();
		} catch(RuntimeException e){
			c.close();
			FlurryWrapper.logError("Schedules", "getScheduleCount", e);
			e.printStackTrace();
		} catch(Error e){
			c.close();
			FlurryWrapper.logError("Schedules", "getScheduleCount", e);
			e.printStackTrace();
		} finally {
			c.close();
		}
		return cnt;
	}

	/**
	 * Looks up by local midnight of the given date and loads the surrounding window on a miss;
	 * returns null for a day with no rows, a case that getOrCreateDay covers.
	 */
	public static Schedules getDay(Context c, Date day) {
		Calendar cday = Calendar.getInstance();
		cday.setTime(day);
		DateUtil.clearTime(cday);
		
		Schedules s = dayCache.get(cday.getTime());

		if (s == null) {
			ensureCached(c, cday.getTimeInMillis());
			s = dayCache.get(cday.getTime());
		}

		return s;
	}

	// call this method after getDay() returned null
	private static void cacheDay(Schedules day) {
		dayCache.put(day.getCalendar().getTime(), day);
	}

	/**
	 * Creates and caches an empty day when none exists; the constructor truncates to midnight, so
	 * the key matches getDay's.
	 */
	public static Schedules getOrCreateDay(Context context, Date day) {
		
		Schedules s = getDay(context, day);
		if (s == null) {
			s = new Schedules(day.getTime());
			cacheDay(s);
		}

		return s;
	}

	/**
	 * Deletes over the half-open range [start, end) directly in the database; dayCache and the
	 * listeners are not touched.
	 */
	public static void deleteBySourceTypeInRange(Context metaContext,
			int sourceType, Date start, Date end) {
		CalendarDatabase
				.getInstance(metaContext)
				.getDatabase()
				.delete("schedules",
						"source_type = ? and start_date >= ? and start_date < ?",
						new String[] { String.valueOf(sourceType),
								String.valueOf(start.getTime()),
								String.valueOf(end.getTime()) });
	}

	public static ClosableScheduleIterator findAlarmSchedules(Context metaContext) {
		// base keeps the current time for the HHMM bound, while today is its clone truncated to
		// midnight; at 14:05 the bound is 1405.
		Calendar base = Calendar.getInstance();
		Calendar today = (Calendar) base.clone();
		DateUtil.clearTime(today);
		ClosableScheduleIterator it = null;
		try {
			// Matches rows on later days, or today's rows at or after the current HHMM, or
			// any row with alarm = 1. Query errors are logged and null is returned.
			Cursor cursor = CalendarDatabase
					.getInstance(metaContext)
					.getDatabase()
					.rawQuery(
							"select * from schedules where ((start_date > ?) or (start_date = ? "
									+ "and start_time is not null and start_time >= ?)) or alarm = 1",
							new String[] {
									String.valueOf(today.getTimeInMillis()),
									String.valueOf(today.getTimeInMillis()),
									String.valueOf(base
											.get(Calendar.HOUR_OF_DAY) * 100
											+ base.get(Calendar.MINUTE)) });
			try {
				it = wrapCursor(metaContext, cursor);
			} catch (RuntimeException e) {
				if (cursor != null)
					cursor.close();
				FlurryWrapper.logError("Schedules", "getSchedulesWithAlarm", e);
				e.printStackTrace();
			}	catch(Error e){
				if (cursor != null)
					cursor.close();
				FlurryWrapper.logError("Schedules", "getSchedulesWithAlarm", e);
				e.printStackTrace();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			FlurryWrapper.logError("Schedules", "getSchedulesWithAlarm", e);
		} catch (SQLiteMisuseException e) {
			e.printStackTrace();
			FlurryWrapper.logError("Schedules", "getSchedulesWithAlarm", e);
		}
		return it;
	}

	/**
	 * start is inclusive here, unlike the exclusive bounds of the sync finders.
	 */
	public static ClosableScheduleIterator findRepeatSchedules(Context metaContext,
			int sourceType, long sourceId, Date start) {
		Cursor cursor = CalendarDatabase
				.getInstance(metaContext)
				.getDatabase()
				.rawQuery(
						"select * from schedules where source_type = ? and repeat_src_id = ? and start_date >= ?",
						new String[] { String.valueOf(sourceType),
								String.valueOf(sourceId),
								String.valueOf(start.getTime())});
		ClosableScheduleIterator it = null;
		try{
			it = wrapCursor(metaContext, cursor);
		} catch(RuntimeException e){
			cursor.close();
			FlurryWrapper.logError("Schedules", "getSchedulesWithSourceTypeAndRepeatSrcId", e);
			e.printStackTrace();

		} catch(Error e){
			cursor.close();
			FlurryWrapper.logError("Schedules", "getSchedulesWithSourceTypeAndRepeatSrcId", e);
			e.printStackTrace();
		}
		return it;
	}

	/**
	 * Listeners are appended with no duplicate check, so registering one twice delivers each event
	 * to it twice.
	 */
	public static void addDayListener(DayChangeListener l) {
		dayListeners.add(l);
	}

	public static void addScheduleListener(ScheduleListener l) {
		scheduleListeners.add(l);
	}

	/**
	 * calendar is the day's midnight; schedules maps position (category) to record, and the sparse
	 * array keeps its keys in ascending order.
	 */
	private final Calendar calendar;
	SparseArray<EventRecord> schedules;

	public Schedules(long timestamp) {
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		DateUtil.clearTime(calendar);

		schedules = new SparseArray<EventRecord>();
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public SparseArray<EventRecord> getSchedules() {
		return schedules;
	}

	/**
	 * Negative positions always yield null.
	 */
	public EventRecord getSchedule(int category) {
		if (category < 0)
			return null;

		return schedules.get(category);
	}

	private void notifyDayListeners() {
		for (DayChangeListener l : dayListeners)
			l.onDayChanged(this);
	}

	// overwrite: drop the schedule at the same position instead of moving it
	public synchronized boolean saveSchedule(Context c, EventRecord s, boolean overwrite) {
		// Rejects negative positions. The map gets a copy of s, so the new row id lands on that
		// copy, not on s. Unless overwriting, an occupant with a different id is re-added at the
		// first free position from syncPosition, and then its old row is deleted. For example,
		// saving at 2 while 2, 4 and 5 are taken moves the old record to 6. Without overwrite, an
		// occupant with the same id makes the method return false with nothing changed.
		if (s.getCategory() < 0)
			return false;

		// When the table is empty before this save, the conversion tracker is called.
		if (Schedules.countSchedules(c, 1) == 0)
			ConversionTracker.sendLtvConversion2(c, ConversionTracker.ltvRequestCode);

		EventRecord saved = new EventRecord();
		saved.copyFrom(s);

		EventRecord old = getSchedule(s.getCategory());
		if (old != null) {
			if (!overwrite) {
				if (old.getEventId() == s.getEventId())
					// same record
					return false;

				EventRecord oldCopy = new EventRecord();
				oldCopy.copyFrom(old);
				addSchedule(c, oldCopy, syncPosition);
			}
			deleteSchedule(c, old);
		}

		schedules.put(s.getCategory(), saved);
		insertSchedule(c, saved);
		// Listener exceptions are logged and swallowed, so the method still returns true after the
		// write.
		try {
			notifyDayListeners();
		} catch (Exception e) {
			FlurryWrapper.logError("Schedules", "saveSchedule", e);
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Moves s to the first free position at or after position and saves it with overwrite; returns
	 * that position, or -1 if the save was refused.
	 */
	public synchronized int addSchedule(Context c, EventRecord s, int position) {
		int category = findFreePosition(position);
		s.setCategory(category);
		return saveSchedule(c, s, true) ? s.getCategory() : -1;
	}

	/**
	 * Removes the in-memory entry before the row; returns false for a negative or empty position.
	 */
	public synchronized boolean deleteScheduleAt(Context c, int category) {
		if (category < 0)
			return false;

		EventRecord old = schedules.get(category);
		if (old == null)
			return false;

		schedules.remove(category);
		deleteSchedule(c, old);
		try {
			notifyDayListeners();
		} catch (Exception e) {
			FlurryWrapper.logError("Schedules", "deleteScheduleAt", e);
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Deletes by the record's position, not by its id, so whatever occupies that position is
	 * removed.
	 */
	public synchronized boolean removeSchedule(Context c, EventRecord s) {
		return deleteScheduleAt(c, s.getCategory());
	}

	/**
	 * Stores s itself rather than a copy and updates its row by id; unlike saveSchedule, it lets
	 * listener exceptions propagate.
	 */
	public synchronized boolean replaceSchedule(Context c, EventRecord s) {
		if (s.getCategory() < 0)
			return false;

		schedules.put(s.getCategory(), s);
		updateSchedule(c, s);
		notifyDayListeners();
		return true;
	}

	/**
	 * The sync result is ignored; true only says the position was not negative.
	 */
	public synchronized boolean updateSyncSchedule(Context c, EventRecord s, long id){

		if (s.getCategory() < 0)
			return false;

		updateOrSaveSyncSchedule(c, s, id);

		notifyDayListeners();
		return true;
	}

	/**
	 * Records move by deleting and re-inserting rows, so moved records receive new row ids. With
	 * one side empty the record simply moves: if p1 = 1 is occupied and p2 = 3 is empty, the
	 * record ends up at 3. When both are empty, it returns false and notifies nobody.
	 */
	public synchronized boolean swapSchedules(Context c, int p1, int p2) {
		boolean updated = true;
		EventRecord s1 = getSchedule(p1);
		EventRecord s2 = getSchedule(p2);

		if (s1 != null && s2 != null) {
			schedules.remove(p1);
			schedules.remove(p2);
			deleteSchedule(c, s1);
			deleteSchedule(c, s2);

			s1.setCategory(p2);
			s2.setCategory(p1);
			schedules.put(p1, s2);
			schedules.put(p2, s1);
			insertSchedule(c, s1);
			insertSchedule(c, s2);
		} else if (s1 != null) {
			deleteSchedule(c, s1);

			schedules.remove(p1);
			s1.setCategory(p2);
			schedules.put(p2, s1);
			insertSchedule(c, s1);
		} else if (s2 != null) {
			deleteSchedule(c, s2);

			schedules.remove(p2);
			s2.setCategory(p1);
			schedules.put(p1, s2);
			insertSchedule(c, s2);
		} else {
			updated = false;
		}

		if (updated)
			notifyDayListeners();
		return updated;
	}

	/**
	 * The iterator's size is read now, so entries added or removed later do not change its bound.
	 */
	@Override
	public synchronized Iterator<EventRecord> iterator() {
		return new DaySchedulesIterator(this, schedules.size());
	}

	/**
	 * Scans upward for the first unused key; with keys 0, 1 and 3 and start 0 it returns 2. No
	 * upper bound applies.
	 */
	public int findFreePosition(int startPosition) {
		int p = startPosition;
		for (;; p++)
			if (schedules.get(p) == null)
				break;
		return p;
	}

	/**
	 * Smallest used position, or -1 for an empty day.
	 */
	public int getFirstPosition() {
		if (schedules.size() == 0)
			return -1;

		return schedules.keyAt(0);
	}

	/**
	 * For each of slots 4 to 6 that is empty, pulls the nearest occupied position above it and
	 * below size down into it by delete and re-insert. With only 6 filled and size 8, the record
	 * moves to 4; then slot 5 scans 6 and 7 and finds nothing. Listeners are notified even if
	 * nothing moved, and their exceptions are only printed.
	 */
	public void compactPositions(Context c, int size) {
		for (int cat = 4; cat < 7; ++cat) {
			if (getSchedule(cat) == null) {
				for (int i = cat + 1; i < size; ++i) {
					EventRecord s = getSchedule(i);
					if (s != null) {
						deleteSchedule(c, s);
						schedules.remove(i);
						schedules.remove(cat);
						s.setCategory(cat);
						schedules.put(cat, s);
						insertSchedule(c, s);

						break;
					}
				}
			}
		}
		
		try {
			notifyDayListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
