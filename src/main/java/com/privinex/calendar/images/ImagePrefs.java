/*
 * Stores two send timestamps as longs in the private "image_pref" preferences file; either one
 * reads back as 0 if it was never written.
 */
package com.privinex.calendar.images;

import android.content.Context;
import android.content.SharedPreferences;

public class ImagePrefs {
	private static SharedPreferences prefs = null;
	/**
     * コンストラクタ.
     * 
     * @param context
     */
	public ImagePrefs(Context context) {
        prefs = context.getSharedPreferences("image_pref", Context.MODE_PRIVATE);
    }
	
	public boolean setSendDate(long time){
		// commit writes synchronously and returns whether the write succeeded.
		return prefs.edit().putLong("flog_image_user_senddate", time).commit();
	}
	public long getSendDate(){
		return prefs.getLong("flog_image_user_senddate", 0L);
	}
	public boolean setSendDateNew(long time){
		return prefs.edit().putLong("flog_image_user_senddate_new", time).commit();
	}
	public long getSendDateNew(){
		return prefs.getLong("flog_image_user_senddate_new", 0L);
	}
}
