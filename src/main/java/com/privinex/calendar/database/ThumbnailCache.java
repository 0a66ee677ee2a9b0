/*
 * Caches decoded images as JPEG blobs in the cache database, keyed by file path, with thumbnails
 * and large images in separate tables chosen by ImageSize. save stores the bitmap together with
 * the source file's current length. load returns a bitmap only when both the path and that length
 * still match, so a file whose size changed reads as a miss. One shared instance holds the handle
 * from CacheDatabase, and its methods are synchronized because they share the statement and cursor
 * fields.
 */
package com.privinex.calendar.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.images.ImageSize;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class ThumbnailCache  {

	private static ThumbnailCache instance;
	private static SQLiteDatabase database = null;
	private SQLiteStatement statement;
	private Cursor cursor;

	private ThumbnailCache(Context con){
		// The handle is taken once, when the instance is built.
		database = CacheDatabase.getDatabase(con);
	}


	public synchronized static ThumbnailCache getInstance(Context con){

		if(instance ==null){
			instance = new ThumbnailCache(con);
		}
		return instance;

	}

	/**
	 * Nothing is stored when no file exists at path. The path primary key rejects a second row for
	 * the same path, so a stale entry must be removed with delete before saving again.
	 */
	public synchronized void save(String path, Bitmap bmp,ImageSize size) {
		File f = new File(path);
		if(f.exists()){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);

			switch(size){
			case IMG_SIZE_THUMBNAIL:
				statement = database.compileStatement("INSERT INTO thumbnails values(?,?,?)");
				break;
			case IMG_SIZE_LARGE:
				statement = database.compileStatement("INSERT INTO large_image values(?,?,?)");
				break;
			default:
				break;
			}
			statement.bindString(1, path);
			// The file's length at save time is what load compares to spot a changed file.
			statement.bindLong(2, f.length());
			statement.bindBlob(3, baos.toByteArray());

			statement.executeInsert();
			statement.close();
		}

	}

	public synchronized void delete(String path ,ImageSize size) {

		switch(size){
		case IMG_SIZE_THUMBNAIL:
			statement = database.compileStatement("DELETE FROM thumbnails WHERE path = ?");
			break;
		case IMG_SIZE_LARGE:
			statement = database.compileStatement("DELETE FROM large_image WHERE path=?");
			break;
		default:
			break;
		}

		statement.bindString(1, path);
		statement.execute();
		statement.close();
	}

	/**
	 * Empties only thumbnails; large_image rows remain.
	 */
	public synchronized void clear(){
		database.execSQL("DELETE from thumbnails;");
	}

	public synchronized Bitmap load(String path,ImageSize size){
		Bitmap bmp =null;
		byte data [] = null;
		File f = new File(path);
		BitmapFactory.Options bop = null;
		
		if(f.exists()){
			switch(size){
			case IMG_SIZE_THUMBNAIL:
				// fsize is declared long, which gives it numeric affinity in SQLite, so the text
				// "2048" for a 2048-byte file is converted to a number before comparing.
				cursor = database.rawQuery("SELECT * FROM thumbnails WHERE path=? and fsize=?", new String[]{path,String.valueOf(f.length())});
				break;
			case IMG_SIZE_LARGE:
				cursor = database.rawQuery("SELECT * FROM large_image WHERE path=? and fsize=?", new String[]{path,String.valueOf(f.length())});
				break;
			default:
				break;
			}
			
			if(cursor !=null && cursor.getCount()>0){
				cursor.moveToFirst();
				data = cursor.getBlob(cursor.getColumnIndex("img"));
			}

			if(cursor !=null){
				cursor.close();
			}
			// Decode failures are logged and leave bmp null, so the caller sees them the same way
			// as a cache miss.
			if(data !=null){
				bop = new BitmapFactory.Options();
				try{
					bmp = BitmapFactory.decodeByteArray(data,0, data.length,bop); 
				}catch(OutOfMemoryError ome){
					FlurryWrapper.logError("ExtDBSql","cacheSelect", ome);
					ome.printStackTrace();
					System.gc();
					if(false){
						bmp = BitmapFactory.decodeByteArray(data,0, data.length,bop); 
					}
				}catch(NullPointerException npe){
					FlurryWrapper.logError("ExtDBSql","cacheSelect", npe);
					npe.printStackTrace();

				}catch(Exception ex){
					FlurryWrapper.logError("ExtDBSql","cacheSelect", ex);
					ex.printStackTrace();

				}
			}

		}
		return bmp;
	}

}
