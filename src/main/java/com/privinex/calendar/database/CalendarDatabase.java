/*
 * Holds the main calendar database, opened through CalendarDbHelper, and handles file-level backup
 * and restore on external storage. One shared instance, made lazily by getInstance or
 * initInstance, owns the writable handle. closeInstance drops that instance so a restore can
 * overwrite the database file, and the next getInstance then opens the new file. Backup and
 * restore copy whole files with copyFile, and each runs only when external storage is mounted. The
 * favorite methods reuse the statement and cursor fields, so they are synchronized on the
 * instance.
 */
package com.privinex.calendar.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.event.Schedules;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class CalendarDatabase {


	/**
	 * The one shared instance; initInstance, getInstance and closeInstance set and clear it under
	 * the class lock.
	 */
	private static CalendarDatabase instance;
	/**
	 * Scratch statement and cursor that each favorite method reuses; because they live in fields,
	 * calls must stay under the instance lock.
	 */
	private SQLiteStatement statement;
	private Cursor cursor;
	private final Context context;
	private final SQLiteDatabase database;
	
	private static String getDbPath(Context context){
		return context.getDatabasePath(CalendarDbHelper.DATABASE_NAME).getPath();
	}
	
    /**
     * A package named a.b gives <external storage root>/a.b; the cache and stamp databases use
     * this same directory.
     */
    public static String getAppDir(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
    }
    
	public static String getBackupFilePath(Context context) {
		return getAppDir(context) + "/backup_calendar.db";
	}
	
	public static String getImportBackupFilePath(Context context) {
		return getAppDir(context) + "/import_backup" + "/backup_calendar.db";
	}
	
	/**
	 * The import directory sits under the app directory, so the app directory is made first.
	 */
	public static void createBackupDirs(Context context) {
		File dir = new File(getAppDir(context));
		if (!dir.exists()) {
			dir.mkdirs();
		}		
		dir = new File(getAppDir(context) + "/import_backup");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	
	/**
	 * The database's parent directory may not exist before the helper first creates a database, so
	 * restores make it before copying into it.
	 */
	private static void ensureDbDirectory(Context context)
	{
		File file = context.getDatabasePath(CalendarDbHelper.DATABASE_NAME).getAbsoluteFile();
		File parent = file.getParentFile();
		if (!parent.exists())
		{
			parent.mkdirs();
		}
	}
	
	/**
	 * Checks only that the fixed backup file can be read, not what it holds. Returns false when
	 * storage is not mounted or when the check throws.
	 */
	public static synchronized boolean canRestoreFromExternalBackup(Context context){
		boolean isRestorable = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			String backupFilePath = getBackupFilePath(context);
			try {
				File backupFile = new File(backupFilePath);
				isRestorable = backupFile.canRead();
			} catch (Exception ex) {
				FlurryWrapper.logError("DB", "canRestoreFromExternalBackup", ex);
				ex.printStackTrace();				
			}
        }
		return isRestorable;
	}
	
	
	/**
	 * Copies into a temporary file beside dstPath, which takes the place of dstPath only once the
	 * whole copy is written, so a failed copy leaves dstPath as it was and returns false.
	 */
	private static boolean copyFile(String srcPath, String dstPath) {
		File temp = new File(dstPath + ".tmp");
		try {
			FileChannel src = null;
			FileChannel dst = null;
			try {
				src = new FileInputStream(srcPath).getChannel();
				dst = new FileOutputStream(temp).getChannel();
				src.transferTo(0, src.size(), dst);
			} finally {
				// The nested finally still closes src when closing dst throws.
				try {
					if (dst != null)
						dst.close();
				} finally {
					if (src != null)
						src.close();
				}
			}
			// renameTo's result becomes the method's result, so a failed rename returns false.
			return temp.renameTo(new File(dstPath));
		} catch (Exception e) {
			FlurryWrapper.logError("DB", "copyFile", e);
			e.printStackTrace();
			temp.delete();
			return false;
		}
	}

	
	/**
	 * The shared instance is closed before the copy so the file is not replaced under an open
	 * handle. This method drops copyFile's result, unlike restoreFromBackup.
	 */
	public static synchronized void restoreFromExternalBackup(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				try {
					closeInstance();
					ensureDbDirectory(context);
					copyFile(getBackupFilePath(context), getDbPath(context));
				} catch (Exception ex) {
					FlurryWrapper.logError("DB","restoreFromExternalBackup", ex);
					ex.printStackTrace();
				}
			
		}
	}
	
	/**
	 * False when the copy failed, and the database is then left as it was.
	 */
	public static synchronized boolean restoreFromBackup(Context context, File backupFile) {
		boolean restored = false;
		// Returns false without touching the database when external storage is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				closeInstance();
				ensureDbDirectory(context);
				String backupFilePath = backupFile.getAbsolutePath(); 				
				restored = copyFile(backupFilePath, getDbPath(context));

			} catch (Exception ex) {
				FlurryWrapper.logError("DB","restoreFromBackup", ex);
				ex.printStackTrace();
			}
		}
		return restored;
	}

	/**
	 * Copies the live database file over the fixed backup path. The shared instance is not closed
	 * first.
	 */
	public static synchronized void backupToExternal(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			try {
				createBackupDirs(context);
				copyFile(getDbPath(context),
						getBackupFilePath(context));
			} catch (Exception ex) {
				FlurryWrapper.logError("DB","backupToExternal", ex);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * True when the schedules table holds at least one row.
	 */
	public static boolean hasData(Context context) {
		return Schedules.countSchedules(context, 1) > 0;
	}

	/**
	 * getWritableDatabase runs the helper's onCreate or onUpgrade on first open, so the schema is
	 * current once this returns.
	 */
	public CalendarDatabase(Context context) {
		super();
		this.context = context;

		CalendarDbHelper helper = new CalendarDbHelper(context);
		this.database = helper.getWritableDatabase();
	}

	public void closeDatabase() {
		// The handle is closed only below Jelly Bean; on later versions this leaves it open.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			if (database.isOpen()) {
				database.close();
			}
		}
	}

	public Context getContext() {
		return context;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * The field is cleared before closing, so a later getInstance builds a fresh instance even if
	 * closing throws.
	 */
	public static synchronized void closeInstance() {
		CalendarDatabase obj = instance;
        instance = null;
        if (obj != null)
        {
        	obj.closeDatabase();
        }
	}

	public static synchronized void initInstance(Context context) {
		if (instance == null) {
			instance = new CalendarDatabase(context);
		}
	}

	public static synchronized CalendarDatabase getInstance(Context context) {
		if (instance == null) {
			initInstance(context);
		}
		return instance;
	}

	


	/**
	 * The row for fav_date is replaced only when a file exists at path; otherwise the old favorite
	 * stays. Deleting first stops the fav_date primary key from rejecting the insert.
	 */
	public synchronized void insertFavorite(String fav_date, String path) {
		File fav_file = new File(path);
		if(fav_file.exists()){
			deleteFavorite(fav_date);
			this.statement = database
					.compileStatement("INSERT INTO favorite values(?,?)");
			this.statement.bindString(1, fav_date);
			this.statement.bindString(2, path);
			statement.executeInsert();

			this.statement.close();			
		}
	}

	public synchronized void deleteFavorite(String fav_date) {
		this.statement = database
				.compileStatement("DELETE FROM favorite WHERE fav_date = ?");
		this.statement.bindString(1, fav_date);
		this.statement.execute();

		this.statement.close();
	}

	/**
	 * Returns "" when no row matches. fav_date is the primary key, so at most one row can match.
	 */
	public synchronized String getFavoritePath(String fav_date) {
		String result = "";

		this.cursor = database.rawQuery(
				"SELECT * FROM favorite WHERE fav_date=?",
				new String[] { fav_date });

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = this.cursor.getString(this.cursor
						.getColumnIndex("path"));
			}
			cursor.close();
		}
		return result;
	}


}
