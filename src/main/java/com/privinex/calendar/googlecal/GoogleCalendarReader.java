/*
 * Opens a cursor on device calendar events that start within a date range and wraps it in a
 * GoogleCalendarCursorIterator. Three provider URIs are tried in turn until one returns a cursor;
 * if none does, an empty iterator is returned.
 */
package com.privinex.calendar.googlecal;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.EmptyEventIterator;

import java.util.Date;

public class GoogleCalendarReader {
	
	/**
	 * Turns the missing-column exception of getColumnIndexOrThrow into -1 after logging, which the
	 * iterator treats as an absent column.
	 */
	static int getColumnIndex(Cursor c, String name) {
		int index;
		
		try {
			index = c.getColumnIndexOrThrow(name);
		}catch(Exception e) {
			FlurryWrapper.logError("GoogleCalendar", "getColumnIndex", e);
			e.printStackTrace();
			//カラムが見つからないとエラーがスローされる
			index = -1;
		}
		
		return index;
	}

	// 指定期間内に開始するイベントを読み出す
	public static ClosableScheduleIterator fetchEvents(Activity activity, Date firstDate, Date lastDate) {
		// The range is half-open: an event with dtstart at firstDate is included, one at lastDate
		// is not. Both bounds are passed as epoch-millisecond strings.
		ClosableScheduleIterator iterator = null;
		long firstTime = firstDate.getTime();
		long lastTime = lastDate.getTime();
		String[] projection = new String[0];
		String selection = "dtstart >= ? and dtstart < ?";
		String[] selectionArgs = { String.valueOf(firstTime), String.valueOf(lastTime) };
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), 
												projection, 
												selection, 
												selectionArgs, 
												null);// sortOrder
		// 読み込めなかった場合は別のURIで再度取得
		if (cursor == null) {
			cursor = activity.getContentResolver().query(Uri.parse("content://calendar/events"), 
												projection, 
												selection, 
												selectionArgs, 
												null);// sortOrder
		}
		// それでもだめな場合はさらに別のURIで取得
		if (cursor == null) {
			cursor = activity.getContentResolver().query(Uri.parse("content://calendarEx"), 
												projection, 
												selection, 
												selectionArgs, 
												null);// sortOrder
		}
		
		
		if (cursor == null) {
			// 読み込めなかったため空のイテレータを作成
			iterator = new EmptyEventIterator();
		} else {
			try {
				// If the constructor throws, the cursor it was given is closed here and the error
				// logged, since no iterator will own it.
				iterator = new GoogleCalendarCursorIterator(cursor, activity);
			} catch(RuntimeException e) {
				cursor.close();
				FlurryWrapper.logError("GoogleCalendar", "fetchGoogleCalendarEvents", e);
				e.printStackTrace();
			}
			catch(Error e) {
				cursor.close();
				FlurryWrapper.logError("GoogleCalendar", "fetchGoogleCalendarEvents", e);
				e.printStackTrace();
			}
		}
		return iterator;
	}
}
