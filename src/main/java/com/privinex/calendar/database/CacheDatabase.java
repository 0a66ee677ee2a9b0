/*
 * Opens or reuses one shared SQLite handle to calendar_cache.db in the app directory on external
 * storage, and makes sure its two image tables exist. getDatabase and openDatabase both return the
 * static handle, and reopen it when it is null or closed. closeDatabase closes it, and the next
 * open call runs the CREATE statements again. Every public method synchronizes on the class, so
 * one lock guards the static handle.
 */
package com.privinex.calendar.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.privinex.calendar.core.FlurryWrapper;

import java.io.File;
import java.io.FilePermission;

public final class CacheDatabase  {
	protected static CacheDatabase instance;
	protected static SQLiteDatabase database;

	private CacheDatabase(Context context){
		openDatabase(context);
	}

	public static synchronized SQLiteDatabase getDatabase(Context context) {

		if(instance ==null){
			instance = new CacheDatabase(context);
			
		}
		// Returning openDatabase rather than the field means a handle closed by closeDatabase is
		// opened again here. On the first call the constructor has just opened it, so this call
		// returns that same handle.
		return openDatabase(context);
	}
	
	public static synchronized void closeDatabase(){
		try{
			if(database !=null && database.isOpen()){
				database.close();
			}
		} catch(SQLException sqle){
			FlurryWrapper.logError("ExtDB","close", sqle);
			sqle.printStackTrace();
		} 
	}
	
	private static String getAppDir(Context context) {
		return CalendarDatabase.getAppDir(context);
	}
	
	public static synchronized SQLiteDatabase openDatabase(Context context) {
		
		String appDir = getAppDir(context);

		// An open handle is reused as is; the directory check and the CREATE statements run only
		// when the handle is null or closed.
		if(database !=null && database.isOpen()){
			return database;
		}
		File dir = new File(appDir);

		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		try{
			new FilePermission(appDir, "write");
			new FilePermission(appDir +"calendar_cache.db", "write");
			database = SQLiteDatabase.openOrCreateDatabase(appDir + "/calendar_cache.db",null);   
			StringBuilder sql = new StringBuilder();

			// IF NOT EXISTS lets every reopen run this without touching stored rows. Because path
			// is the primary key, each table holds at most one image per file path.
			sql.append("CREATE TABLE IF NOT EXISTS thumbnails(");
			sql.append("    path TEXT not null primary key,");
			sql.append("    fsize long not null,");
			sql.append("    img BLOB not null");
			sql.append(")");

			database.execSQL(sql.toString());

			// ThumbnailCache keeps IMG_SIZE_LARGE images in a table of the same shape.
			sql.setLength(0);
			sql.append("CREATE TABLE IF NOT EXISTS large_image(");
			sql.append("    path TEXT not null primary key,");
			sql.append("    fsize long not null,");
			sql.append("    img BLOB not null");
			sql.append(")");

			database.execSQL(sql.toString());

		} catch(SQLException sqle){
			// After a failed open or CREATE the method still returns the field, which may then be
			// null or closed, so callers check isOpen before use.
			try{
				closeDatabase();
			}catch(Exception ex){
				FlurryWrapper.logError("ExtDB","openDB", ex);
				ex.printStackTrace();
			}
			FlurryWrapper.logError("ExtDB","openDB", sqle);
			sqle.printStackTrace();
		}
		return database;
	}
	
	
}
