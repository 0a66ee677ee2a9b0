/*
 * Adapts a database cursor over schedule rows into a closable iterator of event records. The
 * constructor resolves the column indexes once and moves to the first row, so hasNext reports
 * whether a row is loaded. Each readSchedule converts the current row and then advances, and close
 * releases the cursor. One Calendar instance is reused for every row's start date.
 */
package com.privinex.calendar.event;

import android.content.Context;
import android.database.Cursor;

import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.stamp.Stamp;

import java.util.Calendar;

final class ScheduleCursor implements ClosableScheduleIterator {
	
	/**
	 * Indexes are looked up once by column name; getColumnIndex returns -1 for a missing column,
	 * and only the sync column is guarded against that.
	 */
	final int idColumn;
	final int startDateColumn;
	final int positionColumn;
	final int startTimeColumn;
	final int endTimeColumn;
	final int stampIdColumn;
	final int subjectColumn;
	final int memoColumn;
	final int alarmColumn;
	final int sourceTypeColumn;
	final int repeatSrcIdColumn;
	final int syncSrcIdColumn;

	final Cursor cursor;
	final Context context;
	final Calendar calendar;

	private boolean hasMore;

	ScheduleCursor(Cursor cursor, Context context) {
		this.cursor = cursor;
		this.context = context;

		this.calendar = Calendar.getInstance();

		// Moving to the first row here means next must only be called while hasMore is true.
		hasMore = this.cursor.moveToNext();

		idColumn = this.cursor.getColumnIndex("_id");
		startDateColumn = this.cursor.getColumnIndex("start_date");
		positionColumn = this.cursor.getColumnIndex("position");
		startTimeColumn = this.cursor.getColumnIndex("start_time");
		endTimeColumn = this.cursor.getColumnIndex("end_time");
		stampIdColumn = this.cursor.getColumnIndex("stamp_id");
		subjectColumn = this.cursor.getColumnIndex("subject");
		memoColumn = this.cursor.getColumnIndex("memo");
		alarmColumn = this.cursor.getColumnIndex("alarm");
		sourceTypeColumn = this.cursor.getColumnIndex("source_type");
		repeatSrcIdColumn = this.cursor.getColumnIndex("repeat_src_id");
		syncSrcIdColumn = this.cursor.getColumnIndex("sync_src_id");
	}

	@Override
	public EventRecord next() {
		return readSchedule();
	}

	@Override
	public boolean hasNext() {
		return hasMore;
	}

	public EventRecord readSchedule() {
		EventRecord s = new EventRecord();

		calendar.setTimeInMillis(cursor.getLong(startDateColumn));

		s.setEventId(cursor.getLong(idColumn));
		s.setStartDate(calendar);
		s.setCategory(cursor.getInt(positionColumn));

		// Times are stored as HHMM integers, so 930 decodes to hour 9, minute 30; a null column
		// leaves the time unset.
		if (!cursor.isNull(startTimeColumn)) {
			int startTime = cursor.getInt(startTimeColumn);
			s.setStartTime(startTime / 100, startTime % 100);
		}
		if (!cursor.isNull(endTimeColumn)) {
			int endTime = cursor.getInt(endTimeColumn);
			s.setEndTime(endTime / 100, endTime % 100);
		}

		if (!cursor.isNull(stampIdColumn))
			s.setStamp(Stamp.getCached(context,
					cursor.getInt(stampIdColumn), CalendarDatabase
							.getInstance(context).getContext()
							.getResources()));

		if (!cursor.isNull(subjectColumn))
			s.setTitle(cursor.getString(subjectColumn));

		if (!cursor.isNull(memoColumn))
			s.setContent(cursor.getString(memoColumn));

		// Only the value 1 turns the reminder on. The next columns are copied into fields exactly
		// as toValues writes them: source_type feeds the reminder offset, repeat_src_id the repeat
		// end and sync_src_id the update time.
		s.setReminder(cursor.getInt(alarmColumn) == 1);
		s.setReminderOffset(cursor.getInt(sourceTypeColumn));
		s.setRepeatUntil(cursor.getLong(repeatSrcIdColumn));
		//sync_src_idが存在してなくてもcursorエラーがでないように
		if(syncSrcIdColumn >= 0){
			s.setUpdatedAt(cursor.getLong(syncSrcIdColumn));
		}

		// Advancing after the read keeps hasMore accurate for the following hasNext call.
		hasMore = cursor.moveToNext();

		return s;
	}

	public void remove() {
		throw new UnsupportedOperationException("remove is not supported");
	}

	@Override
	public void close() {
		cursor.close();
	}
}
