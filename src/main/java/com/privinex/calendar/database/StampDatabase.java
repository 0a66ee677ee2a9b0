/*
 * Provides a shared handle to calendar_stamp.db in the app directory, a database that ships as an
 * app asset. openDatabase opens the existing file and keeps it only if its user version is 11. If
 * the version differs or the open fails, it deletes the file, copies the asset in its place and
 * stamps version 11 on the copy. getDatabase runs that open once, through the constructor, and
 * later returns the static field without reopening it. After closeDatabase, a fresh handle needs
 * an explicit openDatabase call.
 */
package com.privinex.calendar.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privinex.calendar.core.FlurryWrapper;

import jp.co.weltalin.android.common.apn.DownloadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.InputStream;
import java.io.OutputStream;

public final class StampDatabase {
	protected static StampDatabase instance;
	protected static SQLiteDatabase database;

	private StampDatabase(Context context){
		openDatabase(context);
	}

	public static synchronized SQLiteDatabase getDatabase(Context context) {

		if(instance ==null){

			instance =new StampDatabase(context);

		}
		return database;
	}
	
	public static synchronized void closeDatabase(){
		
		try{
		if(database !=null&& database.isOpen()){

			database.close();
		}
		} catch(SQLException sqle){
			FlurryWrapper.logError("StampDB","close", sqle);
			sqle.printStackTrace();
		}
	}
	
	private static String getAppDir(Context context) {
		return CalendarDatabase.getAppDir(context);
	}
	
	public static synchronized SQLiteDatabase openDatabase(Context context) {
		
		String appDir = getAppDir(context);
		String db_name =  appDir +"/calendar_stamp.db";


		try {
			database = SQLiteDatabase.openDatabase(db_name, null,
					SQLiteDatabase.OPEN_READWRITE);

			if (database != null && database.isOpen()) {
				// Any other user version, such as 0 on a file never stamped, closes the handle and
				// falls through to the recopy.
				if(database.getVersion() !=11){Log.d("stampDB update",database.getVersion()+"-->11"); database.close();}
				else return database;
			}

		} catch (Exception e) {
		}

		// Reached when the open throws, for example on a missing file, or when the version
		// differs; the open error is discarded.
		File dir = new File(appDir);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		try {
			new FilePermission(appDir, "write");
			new FilePermission(db_name, "write");
			// The delete matters because the stream below opens in append mode; otherwise the
			// asset's bytes would land after the old file's bytes.
			new File(db_name).delete();

			InputStream is = null;
			OutputStream ous = null;
			try {
				is = context.getAssets().open("stampKeyword/calendar_stamp.db");

				ous = new FileOutputStream(db_name, true);

				byte[] buffer = new byte[1024];
				int size = 0;
				// Copies in 1024-byte chunks and stops at end of stream, when read returns -1.
				while ((size = is.read(buffer)) > 0) {
					ous.write(buffer, 0, size);
				}
				ous.flush();
				ous.close();
				is.close();

				database = SQLiteDatabase.openDatabase(db_name, null,
						SQLiteDatabase.OPEN_READWRITE);
				// Stamping version 11 after the copy makes the next openDatabase keep this file
				// instead of copying again.
				database.setVersion(11);

			} catch (Exception e) {
				FlurryWrapper.logError("StmpDB","openDB", e);
				e.printStackTrace();
			} finally {
				DownloadUtil.closeOutputStream(ous);
				DownloadUtil.closeInputStream(is);
			}


		} catch (SQLException sqle) {
			try{
				closeDatabase();
			}catch(Exception ex){
				FlurryWrapper.logError("StmpDB","openDB", ex);
				ex.printStackTrace();
			}

			FlurryWrapper.logError("StmpDB","openDB", sqle);
			sqle.printStackTrace();
		}
		return database;
	}

}
