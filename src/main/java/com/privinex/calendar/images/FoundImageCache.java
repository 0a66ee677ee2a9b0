/*
 * Finds photos in the device's MediaStore and tracks which paths are already in the app database's
 * image_found table. The day lookups query images taken from the given instant up to one calendar
 * day later. They build an OR clause of those paths, fetch the cached ones with queryCachedPaths,
 * and keep only uncached JPEGs. addToCache, clearCache and countCache maintain that table.
 * getImageInfo and getMediaUri map a file path to its MediaStore row.
 */
package com.privinex.calendar.images;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FoundImageCache {

	/**
	 * Table used by every cache method; rows have path and date columns.
	 */
	static String tableName = "image_found";
	
	/** Finds JPEG images taken on the given day, excluding paths already in the cache.
	 */
	public static List<FoundImage> findUncachedImages(Context context, Date date) {
		ContentResolver resolver = context.getContentResolver();
		List<FoundImage> list = new ArrayList<FoundImage>();
		
		// Half-open range: start inclusive, end exclusive, so an image taken exactly at the end
		// instant belongs to the next day.
		String where = new StringBuilder().append(MediaStore.Images.Media.DATE_TAKEN)
				.append(" >= ? and ")
				.append(MediaStore.Images.Media.DATE_TAKEN)
				.append(" < ?").toString();
		
		// The end is date plus one calendar day; e.g. a date of 1000 ms gives 1000 + 86,400,000 on
		// a day without a clock change, and 23 or 25 hours across a daylight-saving shift.
		Calendar today = Calendar.getInstance();
		today.setTime(date);
		today.add(Calendar.DATE, 1);
		
		String[] whereArgs = { String.valueOf(date.getTime()), String.valueOf(today.getTimeInMillis()) };
		
		// A null projection returns all columns; DESC ordering makes the result list newest first.
		Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, 
				where, whereArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		// A null or empty cursor skips all work and returns an empty list.
		if(cur != null && cur.getCount() > 0){
			StringBuffer buf = new StringBuffer();
			
			// build a "path = '...' or ..." clause with quotes escaped
			cur.moveToFirst();
			boolean b = cur.moveToFirst();
			while(b){
				String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// Doubling single quotes keeps each path a valid SQL string literal inside the
				// clause.
				path = path.replaceAll("'", "''");
				buf.append("path = '");
				buf.append(path);
				buf.append("'");
				b = cur.moveToNext();
				// " or " is added only when another row follows, so two rows give path = 'a' or
				// path = 'b' with no trailing operator.
				if(b){
					buf.append(" or ");
				}
			}
			
			// One database query checks all of the day's paths at once, rather than one query per
			// image.
			ArrayList<String> cache = queryCachedPaths(context, buf.toString());
			
			// The count check above guarantees at least one row, so the do-while reads a valid
			// first row.
			cur.moveToFirst();
			do{
				String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				
				// The raw, unescaped path is compared, matching the values addToCache stores.
				boolean containFlg = (cache != null && path != null && cache.lastIndexOf(path) != -1) ? true : false;
				if (! containFlg) {
					Long timestamp = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
					// Non-JPEG files are dropped even when they are not cached.
					if(StringUtil.isJpeg(path)){
						list.add(new FoundImage(path, timestamp));
					} 
				}
			}while(cur.moveToNext());
		}
		if(cur != null){
			cur.close();
		}
		
		return list;
	}

	/** Finds the first JPEG path taken on the given day that is not in the cache, or "" if none.
	 */
	public static String findFirstValidPath(Context context, Date date) {
		String result = "";
		
		ContentResolver resolver = context.getContentResolver();
		
		String where = new StringBuilder().append(MediaStore.Images.Media.DATE_TAKEN)
				.append(" >= ? and ")
				.append(MediaStore.Images.Media.DATE_TAKEN)
				.append(" < ?").toString();
		
		Calendar today = Calendar.getInstance();
		today.setTime(date);
		today.add(Calendar.DATE, 1);
		
		String[] whereArgs = { String.valueOf(date.getTime()), String.valueOf(today.getTimeInMillis()) };
		
		Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, 
				where, whereArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if (cur != null && cur.getCount() > 0) {
			StringBuffer buf = new StringBuffer();
			
			// build a "path = '...' or ..." clause with quotes escaped
			cur.moveToFirst();
			boolean b = cur.moveToFirst();
			while(b){
				String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				path = path.replaceAll("'", "''");
				buf.append("path = '");
				buf.append(path);
				buf.append("'");
				b = cur.moveToNext();
				if(b){
					buf.append(" or ");
				}
			}

			// Uses the same cache filter as findUncachedImages. Because rows are newest first, the
			// result is the most recent unused JPEG of the day.
			ArrayList<String> cache = queryCachedPaths(context, buf.toString());
			
			cur.moveToFirst();
			do {
				String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				boolean containFlg = (cache != null && path != null && cache.lastIndexOf(path) != -1) ? true : false;
				if (! containFlg) {
					// Unlike findUncachedImages, empty paths are also skipped, and break stops at
					// the first match.
					if (StringUtil.isNotEmpty(path) && StringUtil.isJpeg(path)) {
						result = path;
						break;
					}
				}
			} while(cur.moveToNext());
		}
		
		if(cur != null){
			cur.close();
		}

		return result;
	}
	
	/**
	 * Looks up one image by exact DATA path and fills in its orientation and MediaStore id. If no
	 * row matches, the returned ImageInfo keeps the values its constructor gave it.
	 */
	public static final ImageInfo getImageInfo(final Context context, String imagePath) {
		ImageInfo info = new ImageInfo();
		
		ContentResolver resolver = context.getContentResolver();
		
		String where = new StringBuilder().append(MediaStore.Images.Media.DATA).append(" = ?").toString();
		Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, 
						where, new String [] {
								imagePath
						}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		
		if(cur != null){
			if(cur.moveToFirst()){
				// MediaStore ORIENTATION is the rotation in degrees: 0, 90, 180 or 270.
				info.position = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
				info.imageId = cur.getLong(cur.getColumnIndex(MediaStore.Images.Media._ID));
			}
			cur.close();
		}
		return(info);
	}
	
	/**
	 * Builds a content Uri from EXTERNAL_CONTENT_URI, a slash and the matching row's _ID. Any
	 * exception, such as no matching row making getLong fail or a null cursor, returns null.
	 */
	public static Uri getMediaUri(Context context, String file){
	    final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	    final String[] selectWhat = { MediaStore.Images.ImageColumns._ID };
	    // LIKE treats % and _ in the file string as wildcards, so several rows may match; the
	    // first one is used.
	    final String pathCriteria = MediaStore.Images.ImageColumns.DATA + " LIKE ?";
	    final String[] args = { file };
	    final ContentResolver cr = context.getContentResolver();
	    Cursor cur = null;
	    long id = 0;
	    try {
	        cur = cr.query(contentUri, selectWhat, pathCriteria, args, null);
	        cur.moveToFirst();
	        id = cur.getLong(cur.getColumnIndex(selectWhat[0]));
	        cur.close();
	    } catch (Exception e) {
	        if (cur != null) {
	            cur.close();
	        }
	        return null;
	    }
	    return Uri.parse(contentUri.toString() + "/" + id);
	}
	
	/**
	 * Deletes every row of the cache table. Returns true on success, or false after printing any
	 * exception.
	 */
	public static boolean clearCache(Context context) {

		boolean result = false;
		try{
			CalendarDatabase database = CalendarDatabase.getInstance(context);
			
			database.getDatabase().execSQL("DELETE FROM " + tableName);
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Records a path with the current time in milliseconds. A null path returns false without
	 * touching the database. Insert or replace only overwrites a row when the table's schema makes
	 * the path conflict.
	 */
	public static boolean addToCache(Context context, String path) {

		boolean result = false;
		try{
			if(path != null){
				Calendar date = Calendar.getInstance();

				CalendarDatabase database = CalendarDatabase.getInstance(context);
				
				database.getDatabase().execSQL("insert or replace into " + tableName + "(path,date) values(?,?)",
						new Object[]{path, date.getTimeInMillis()});

				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Runs a select with the caller's clause as the WHERE condition, so the clause must be
	 * non-empty. Returns the matching paths, or an empty list when none match or an exception is
	 * caught.
	 */
	private static ArrayList<String> queryCachedPaths(Context context, String selectString){
		ArrayList<String> result = new ArrayList<String>();
	
		CalendarDatabase database = CalendarDatabase.getInstance(context);
		
		Cursor cur = database.getDatabase().rawQuery("select path from " + tableName + " where " + selectString, null);
		if(cur != null){
			try {
				if(cur.getCount() > 0){
					if(cur.moveToLast()){
						boolean b = cur.moveToFirst();
						while(b){
							String path = cur.getString(0);
							result.add(path);
			
							b = cur.moveToNext();
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				
				if(cur != null){
					cur.close();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Counts rows by loading every row with select *. Returns 0 for an empty table.
	 */
	public static int countCache(Context context) {
		int result = 0;
		
		CalendarDatabase database = CalendarDatabase.getInstance(context);
		Cursor cur = database.getDatabase().rawQuery("select * from " + tableName, null);
		if(cur != null){
			try{
				if(cur.getCount() > 0){
					result = cur.getCount();
				}
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				if(cur != null){
					cur.close();
				}
			}
		}
		
		return result;
	}
}
