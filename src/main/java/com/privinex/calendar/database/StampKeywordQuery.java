/*
 * Looks up stamp ids by keyword in the stamp_keyword table of the stamp database. getInstance
 * builds a new shared object when either the object or the static handle is null. Each query runs
 * on that handle through the cursor field.
 */
package com.privinex.calendar.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class StampKeywordQuery {

	private static StampKeywordQuery instance;
	private static SQLiteDatabase database =null;
	private  Cursor cursor;



	private StampKeywordQuery(Context con){
		database = StampDatabase.getDatabase(con);
	}

	public synchronized static StampKeywordQuery getInstance(Context con){

		if(instance ==null||database ==null){
			instance = new StampKeywordQuery(con);
		}
		return instance;

	}
	
	public int countByKeyword(String keyword) {
		// The trailing % turns this into a prefix match: "ab" becomes "ab%" and counts keywords
		// that start with ab. Any % or _ in the input also act as wildcards.
		keyword = keyword + "%";
		cursor = database.rawQuery("SELECT count(*) as cnt FROM stamp_keyword WHERE keyword like ?", new String[]{keyword});
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Unlike countByKeyword, the keyword goes in unchanged, so without wildcards it matches whole
	 * keywords only. GROUP BY yields each stamp id once, in ascending order. Returns null, not an
	 * empty list, when nothing matches.
	 */
	public synchronized ArrayList<Integer> findStampIdsByKeyword(String keyword){
		//キーワードからスタンプIDを取得
		cursor = database.rawQuery("SELECT stamp_id FROM stamp_keyword WHERE keyword like ? GROUP BY stamp_id ORDER BY stamp_id", new String[]{keyword});
		ArrayList<Integer> ids = null;
		if(cursor !=null &&cursor.getCount()>0 ){
			ids = new ArrayList<Integer>();
			cursor.moveToFirst();

			for(int i = 0; i <cursor.getCount();i++){

				ids.add(cursor.getInt(cursor.getColumnIndex("stamp_id")));
				cursor.moveToNext();
				
				
			}

		}
		
		if(cursor !=null){
			cursor.close();
		}
		
		return ids;
	}
}
