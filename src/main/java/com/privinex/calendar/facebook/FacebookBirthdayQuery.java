/*
 * Reads and writes birthday rows in a caller-named table and maps them to FacebookUser objects.
 * Every query here filters on source_type 3. Each method runs one statement through the shared
 * CalendarDatabase instance, and the readers close their cursor in a finally block. The two list
 * readers keep only rows whose day and month are both positive. saveBirthday writes rows with
 * source_type 3, so they are visible to these queries, and deleteAllBirthdays removes only that
 * subset. Most readers catch exceptions, so callers get an empty list, 0 or -1 instead of an
 * error.
 */
package com.privinex.calendar.facebook;

import android.content.Context;
import android.database.Cursor;

import com.privinex.calendar.database.CalendarDatabase;

import java.util.ArrayList;
import java.util.List;

public class FacebookBirthdayQuery {
	/**
	 * 指定日付のユーザーデータを取得する
	 */
	public static List<FacebookUser> listBirthdaysOn(Context context, String tableName, int day, int month) {
		// tableName is joined into the SQL text, so it must be a plain table name; only the source
		// type, day and month are bound as parameters.
		Cursor cursor = CalendarDatabase.getInstance(context).getDatabase().rawQuery(
				"select _id, active_state, name, birthday_day, birthday_month, birthday_year from " + tableName + " where source_type = ? and birthday_day = ? and birthday_month = ?",
				new String[] { String.valueOf(3), String.valueOf(day), String.valueOf(month) });
		List<FacebookUser> events = new ArrayList<FacebookUser>();

		if (cursor != null) {
			// Any exception while reading, such as getColumnIndex returning -1 for a missing
			// column, ends the loop, and the users collected so far are returned.
			try {
				cursor.moveToFirst();
				int n = cursor.getCount();
				// moveToFirst puts the cursor on row 0. The loop runs at most getCount times and
				// stops early once moveToNext reports no further row, so with zero rows the body
				// never runs.
				for (int i = 0; i < n; i++) {
					// The year is passed as 0 rather than read from the cursor, so users from this
					// method report hasValidYear false.
					FacebookUser data = new FacebookUser(
							cursor.getString(cursor.getColumnIndex("_id")),
							cursor.getInt(cursor.getColumnIndex("active_state")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getInt(cursor.getColumnIndex("birthday_day")),
							cursor.getInt(cursor.getColumnIndex("birthday_month")),
							0);

					// 誕生日が有効なデータのみ取り出す
					if (data.hasValidBirthday()) {
						events.add(data);
					}

					boolean result = cursor.moveToNext();
					if (!result) {
						break;
					}
				}
			} catch (Exception exception) {
			} finally {
				// The cursor is closed whether reading finished or threw.
				cursor.close();
			}
		}

		return events;
	}

	/**
	 * 全てのデータを取得する
	 */
	public static List<FacebookUser> listAllBirthdays(Context context, String tableName) {
		// Uses the same row mapping as listBirthdaysOn, but has no date filter and keeps the
		// stored birthday_year.
		Cursor cursor = CalendarDatabase.getInstance(context).getDatabase().rawQuery(
				"select _id, active_state, name, birthday_day, birthday_month, birthday_year from " + tableName + " where source_type = ?",
				new String[] { String.valueOf(3) });

		List<FacebookUser> events = new ArrayList<FacebookUser>();

		if (cursor != null) {
			try {
				cursor.moveToFirst();
				int n = cursor.getCount();
				for (int i = 0; i < n; i++) {
					FacebookUser data = new FacebookUser(
							cursor.getString(cursor.getColumnIndex("_id")),
							cursor.getInt(cursor.getColumnIndex("active_state")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getInt(cursor.getColumnIndex("birthday_day")),
							cursor.getInt(cursor.getColumnIndex("birthday_month")),
							cursor.getInt(cursor.getColumnIndex("birthday_year")));
					// 誕生日が有効なデータのみ取り出す
					if (data.hasValidBirthday()) {
						events.add(data);
					}
					boolean result = cursor.moveToNext();
					if (!result) {
						break;
					}
				}
			} catch (Exception exception) {
			} finally {
				cursor.close();
			}
		}

		return events;
	}

	/**
	 * 登録数を返す
	 */
	public static long countBirthdays(Context context, String tableName) {
		long result = 0;

		Cursor cursor = CalendarDatabase.getInstance(context).getDatabase().rawQuery(
				"select count(_id) as count from " + tableName + " where source_type = ?",
				new String[] { String.valueOf(3) });
		if (cursor != null) {
			try {
				int aa = cursor.getCount();
				// count() yields a single row, so moveToLast lands on it. The result stays 0 if
				// the cursor is empty or an exception is thrown.
				if (aa > 0 && cursor.moveToLast()) {
					result = cursor.getLong(0);
				}
			} catch (Exception exception) {
			} finally {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 有効無効別のユーザー数を取得
	 */
	public static long countBirthdaysByState(Context context, String tableName, int activeState) {
		long result = 0;

		Cursor cursor = CalendarDatabase.getInstance(context).getDatabase().rawQuery(
				"select count(_id) as count from " + tableName + " where source_type = ? and active_state = ?",
				new String[] { String.valueOf(3), String.valueOf(activeState) });
		if (cursor != null) {
			// Unlike the other readers, this one has no catch: a read error reaches the caller
			// after the finally has closed the cursor.
			try {
				int aa = cursor.getCount();
				if (aa > 0 && cursor.moveToLast()) {
					result = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Returns the active_state of one id, or -1 when no row matches or reading fails. Here source
	 * type 3 is written into the SQL instead of being bound.
	 */
	public static int getActiveState(Context context, String tableName, String facebookId) {
		int result = -1;

		Cursor cursor = CalendarDatabase.getInstance(context).getDatabase().rawQuery(
				"select active_state from " + tableName + " where source_type = 3 and _id = ?",
				new String[] { facebookId });
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					result = cursor.getInt(cursor.getColumnIndex("active_state"));
				}
			} catch (Exception exception) {
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 登録されている全てのIDを取得します
	 */
	public static List<String> listBirthdayIds(Context context, String tableName) {
		Cursor cursor = CalendarDatabase.getInstance(context).getDatabase().rawQuery(
				"select _id from " + tableName + " where source_type = ?",
				new String[] { String.valueOf(3) });

		List<String> events = new ArrayList<String>();

		if (cursor != null) {
			try {
				cursor.moveToFirst();
				int n = cursor.getCount();
				for (int i = 0; i < n; i++) {
					// Ids are collected without a birthday check, so this list can be longer than
					// listAllBirthdays for the same table.
					events.add(cursor.getString(cursor.getColumnIndex("_id")));
					boolean result = cursor.moveToNext();
					if (!result) {
						break;
					}
				}
			} catch (Exception exception) {
			} finally {
				cursor.close();
			}
		}

		return events;
	}

	/*
	 * 保存・削除系
	 */

	/**
	 * バースデーを保存する
	 * 
	 * @param context
	 * @param tableName
	 * @param eventData
	 */
	public static void saveBirthday(Context context, String tableName, FacebookUser eventData) {
		// A null user writes nothing. getId and getName give empty strings for null fields, so
		// those are stored instead of NULL. insert or replace overwrites a row that conflicts on a
		// unique key, so if _id is the key, saving the same user twice leaves one row.
		if (eventData != null) {
			String sql = "insert or replace into "
					+ tableName
					+ "(_id, source_type, active_state, name, birthday_day, birthday_month, birthday_year) values(?, ?, ?, ?, ?, ?, ?)";
			CalendarDatabase.getInstance(context).getDatabase().execSQL(sql,
					new Object[] {
							eventData.getId(),
							3,
							eventData.getActiveState(),
							eventData.getName(),
							eventData.getBirthdayDay(),
							eventData.getBirthdayMonth(),
							eventData.getBirthdayYear() });
		}
	}

	/**
	 * 登録されている全てのデータを削除する
	 */
	public static void deleteAllBirthdays(Context context, String tableName) {
		// Only source_type 3 rows are deleted; other rows in the same table stay.
		CalendarDatabase.getInstance(context).getDatabase().execSQL("delete from " + tableName + " where source_type = ?",
				new Object[] { 3 });
	}
}
