/*
 * Turns a calendar provider events cursor into EventRecords, yielding only rows whose account_type
 * is com.google when that column exists. The constructor moves to the first row, resolves column
 * indexes once and skips leading non-Google rows. Each readEvent builds a record from the current
 * row and then advances, so hasNext reports whether a row is waiting. The cursor closes itself
 * when rows run out, or closes through close.
 */
package com.privinex.calendar.googlecal;

import android.app.Activity;
import android.database.Cursor;

import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.stamp.Stamp;

import java.util.Calendar;
import java.util.TimeZone;

final class GoogleCalendarCursorIterator implements ClosableScheduleIterator {
	final Cursor cursor;
	final Activity activity;
    private Calendar calendar;
	/**
	 * True while the cursor sits on a row that next may read.
	 */
	private boolean hasRow;

	private final int titleIndex;
    private final int descriptionIndex;
    private int startIndex;
    private int endIndex;
    private final int allDayIndex;
    private final int accountTypeIndex;

	GoogleCalendarCursorIterator(Cursor cursor, Activity activity) {
		this.cursor = cursor;
		this.activity = activity;
        calendar = Calendar.getInstance();
        
		// Column indexes are resolved only when a row exists; with an empty cursor they all stay
		// -1 and hasNext is false from the start.
		hasRow = this.cursor.moveToNext();
        
		if (hasRow) {
	        titleIndex = GoogleCalendarReader.getColumnIndex(cursor, "title");
	        descriptionIndex = GoogleCalendarReader.getColumnIndex(cursor, "description");
			
			// Events rows name the start dtstart while instance rows name it begin, and likewise
			// dtend and end, so a cursor from either table works.
			startIndex = GoogleCalendarReader.getColumnIndex(cursor, "dtstart");
			//カラムが見つからなかったら代替のカラムで再度取得
			if (startIndex == -1) {
				startIndex = GoogleCalendarReader.getColumnIndex(cursor, "begin");
			}
			endIndex = GoogleCalendarReader.getColumnIndex(cursor, "dtend");
			//カラムが見つからなかったら代替のカラムで再度取得
			if (endIndex == -1) {
				endIndex = GoogleCalendarReader.getColumnIndex(cursor, "end");
			}
			allDayIndex = GoogleCalendarReader.getColumnIndex(cursor, "allDay");
			accountTypeIndex = GoogleCalendarReader.getColumnIndex(cursor, "account_type");
		} else {
	        titleIndex = -1;
	        descriptionIndex = -1;
	        startIndex = -1;
	        endIndex = -1;
	        allDayIndex = -1;
	        accountTypeIndex = -1;
		}
		// The constructor positioned the first row without the account check, so a non-Google
		// first row starts the skip here.
		if (hasRow && accountTypeIndex != -1 && !"com.google".equals(cursor.getString(accountTypeIndex))) {
			advanceToGoogleRow();
		}
	}

	@Override
	public EventRecord next() {
		return readEvent();
	}
	
	@Override
	public void close() {
		if (!this.cursor.isClosed()) {
			this.cursor.close();
		}
	}
	
	/**
	 * next()でデータを取得するとき、googleアカウントだけを読み込むようにする。
	 */
	private void advanceToGoogleRow() {
		if (!this.hasRow) {
			return;
		}
		// Skips rows whose account_type is not "com.google"; when that column is missing, every
		// row is kept. The first row, positioned by the constructor, is tested by the constructor.
		do {
			this.hasRow = cursor.moveToNext();
			if (this.hasRow == false) {
				this.close();
				break;
			}
		} while (accountTypeIndex != -1 ? "com.google".equals(cursor.getString(accountTypeIndex)) == false : false);
	}
	
	@Override
	public boolean hasNext() {
		return hasRow;
	}

	public EventRecord readEvent() {
		EventRecord e = new EventRecord();
		
		e.setTitle(cursor.getString(titleIndex));
		e.setContent(cursor.getString(descriptionIndex));
        
        // 開始時刻
        calendar.setTimeZone((allDayIndex != -1 && cursor.getInt(allDayIndex) == 1) ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        // All-day starts are read in UTC, where the provider stores them at midnight, so the date
        // does not shift; timed starts use the default zone. Example: read in the default zone, a
        // UTC-midnight all-day start would fall on the previous date in any zone west of UTC.
        calendar.setTimeInMillis(cursor.getLong(startIndex));
        e.setStartDate(calendar);
        
		// 時刻の指定
		boolean allday = (allDayIndex != -1) ? (cursor.getInt(allDayIndex) == 1 ? true : false) : true;
		// A missing allDay column makes every row all-day, so only the start date is set; the end
		// date and both times are read only for timed rows.
		if (!allday) {
            e.setStartTime(calendar.get(Calendar.HOUR_OF_DAY) ,calendar.get(Calendar.MINUTE));
            
			// 終了時刻
            calendar.setTimeInMillis(cursor.getLong(endIndex));
            e.setEndDate(calendar);
            e.setEndTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		}
		
		// アラーム（先頭の位置に設定）
		e.setReminderOffset(1);
		
		// スタンプは空
		e.setStamp(Stamp.getEmptyStamp(activity, activity.getResources()));
		
	    // Advancing after the read keeps the cursor one step ahead, so hasNext needs no extra
	    // lookup.
	    advanceToGoogleRow();

		return e;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("can't remove");
	}

}
