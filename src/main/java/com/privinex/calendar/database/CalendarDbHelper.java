/*
 * Defines the schema of calendar.db for SQLiteOpenHelper. onCreate builds every table and index at
 * version 10, and onUpgrade adds the tables and columns an older file lacks. CalendarDatabase
 * opens the file only through this helper, so an older file is upgraded before any query runs. The
 * upgrade steps are cumulative "oldVersion < n" checks, so a version 2 file passes through each
 * later step in order.
 */
package com.privinex.calendar.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CalendarDbHelper extends SQLiteOpenHelper
{
	public final static String DATABASE_NAME = "calendar.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files. A new table or column
     * has to be added both in onCreate and in a matching "oldVersion < n" step.
     */
    private final static int DATABASE_VERSION = 10;
    
    public CalendarDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		StringBuilder sql = new StringBuilder();
		
		sql.append("create table schedules(");
		sql.append("    _id integer not null primary key autoincrement,");
		sql.append("    position integer not null,");
		sql.append("    start_date integer not null,");
		sql.append("    start_time integer null,");
		sql.append("    end_date integer not null,");
		sql.append("    end_time integer null,");
		sql.append("    stamp_id integer null,");
		sql.append("    subject text null,");
		sql.append("    memo text null,");
		sql.append("    alarm integer not null default 0,");
		sql.append("    source_type integer not null,");
        sql.append("    repeat_src_id integer not null default -1,");
        sql.append("    sync_src_id integer not null default -1");
		sql.append(")");
		db.execSQL(sql.toString());
		
		sql.setLength(0);
		// The composite index serves lookups filtered on start_date and can return rows in
		// position order within each date.
		sql.append("create index schedules_start_date_position on schedules(start_date, position)");
		db.execSQL(sql.toString());
		
		sql.setLength(0);
		sql.append("create index schedules_source_type_start_date on schedules(source_type, start_date)");
		db.execSQL(sql.toString());
		
		sql.setLength(0);
		// value has no declared type, so SQLite keeps whatever type each row is given.
		sql.append("create table settings(");
        sql.append("	_id integer not null primary key autoincrement,");
        sql.append("   name text not null,");
        sql.append("   value");
        sql.append(")");
        db.execSQL(sql.toString());
		
        sql.setLength(0);
        // The unique index allows one row per setting name, so inserting a duplicate name fails
        // unless the insert names a conflict clause.
        sql.append("create unique index settings_name on settings(name)");
        db.execSQL(sql.toString());

        sql.setLength(0);
        // birthday and new_birthday share the same columns and have no primary key, so the same
        // _id may appear in more than one row.
        sql.append("create table if not exists birthday(");
        sql.append("	_id text not null,");
        sql.append("	source_type integer not null,");
        sql.append("	active_state integer not null,");
        sql.append("	name text not null,");
        sql.append("	birthday_day integer not null,");
        sql.append("	birthday_month integer not null,");
        sql.append("	birthday_year integer not null");
        sql.append(")");
        db.execSQL(sql.toString());

        sql.setLength(0);
        sql.append("create table if not exists new_birthday(");
        sql.append("	_id text not null,");
        sql.append("	source_type integer not null,");
        sql.append("	active_state integer not null,");
        sql.append("	name text not null,");
        sql.append("	birthday_day integer not null,");
        sql.append("	birthday_month integer not null,");
        sql.append("	birthday_year integer not null");
        sql.append(")");
        db.execSQL(sql.toString());
        
        // スタンプ画像データ保存用のテーブルです
        sql.setLength(0);
        sql.append("create table if not exists deco_stamp(");
        sql.append("    _id integer not null primary key autoincrement,");
        sql.append("	order_id integer not null,");
        sql.append("	url text not null,");
        // blob is the only nullable column here, so a stamp row can exist before its image data is
        // stored.
        sql.append("	blob blob,");
        sql.append("	delete_status integer not null default 0");
        sql.append(")");
        db.execSQL(sql.toString());

        sql.setLength(0);
        sql.append("create table if not exists image_found(");
        sql.append("    _id integer not null primary key autoincrement,");
        sql.append("	date text not null,");
        sql.append("	path text not null");
        sql.append(")");
        db.execSQL(sql.toString());
        
		// Keyed on fav_date, so each date holds at most one favorite path.
		db.execSQL("CREATE TABLE IF NOT EXISTS favorite(fav_date TEXT not null primary key,path Text not null )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			// This check uses == rather than <, so only a version 1 file gets repeat_src_id here.
			if (oldVersion == 1) {
				db.execSQL("alter table schedules add repeat_src_id integer not null default -1"); 
			}
            if (oldVersion < 3) {
    			// Adds favorite for files older than version 3. IF NOT EXISTS leaves an existing
    			// table alone.
    			db.execSQL("CREATE TABLE IF NOT EXISTS favorite(fav_date TEXT not null primary key,path Text not null )");
            }
            if (oldVersion < 4) {
                db.execSQL("alter table schedules add sync_src_id integer not null default -1");
            }
            
            if (oldVersion < 7) {
                // 誕生日データ保存用のテーブルです
                StringBuilder sql = new StringBuilder();
                // Same columns as in onCreate, so upgraded and newly created files match.
                sql.append("create table if not exists birthday(");
                sql.append("	_id text not null,");
                sql.append("	source_type integer not null,");
                sql.append("	active_state integer not null,");
                sql.append("	name text not null,");
                sql.append("	birthday_day integer not null,");
                sql.append("	birthday_month integer not null,");
                sql.append("	birthday_year integer not null");
                sql.append(")");
                db.execSQL(sql.toString());
                sql.setLength(0);

                sql.append("create table if not exists new_birthday(");
                sql.append("	_id text not null,");
                sql.append("	source_type integer not null,");
                sql.append("	active_state integer not null,");
                sql.append("	name text not null,");
                sql.append("	birthday_day integer not null,");
                sql.append("	birthday_month integer not null,");
                sql.append("	birthday_year integer not null");
                sql.append(")");
                db.execSQL(sql.toString());
            }
            if (oldVersion < 8) {
                // スタンプ画像データ保存用のテーブルです
                StringBuilder sql = new StringBuilder();
                sql.append("create table if not exists deco_stamp(");
                sql.append("    _id integer not null primary key autoincrement,");
                sql.append("	order_id integer not null,");
                sql.append("	url text not null,");
                sql.append("	blob blob,");
                sql.append("	delete_status integer not null default 0");
                sql.append(")");
                db.execSQL(sql.toString());
            }
            if (oldVersion < 9) {
                StringBuilder sql = new StringBuilder();
                sql.append("create table if not exists image_found(");
                sql.append("    _id integer not null primary key autoincrement,");
                sql.append("	date text not null,");
                sql.append("	path text not null");
                sql.append(")");
                db.execSQL(sql.toString());
            }
            // SQLite refuses ADD COLUMN with NOT NULL unless there is a non-null default, so rows
            // from before version 10 get end_date 0. In an upgraded file end_date is the last
            // column, while onCreate puts it after start_time, so SQL should name columns rather
            // than rely on their position.
            if (oldVersion < 10) {
                db.execSQL("alter table schedules add end_date integer not null default 0"); 
            }


		}
	}

}
