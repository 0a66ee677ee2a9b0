/*
 * Reads and writes weather values in the private "calendar_weather_pref" preferences: two send
 * dates, a recommend date and a recommend-off flag. prefs is static, so each constructor call
 * rebinds it for every instance. One instance must be constructed before any getter or setter
 * runs.
 */
package com.privinex.calendar.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class WeatherPrefs {

	private static SharedPreferences prefs;

	public WeatherPrefs(Context c) {
		prefs = c.getSharedPreferences("calendar_weather_pref",
				Context.MODE_PRIVATE);
	}

	/**
	 * Setters write with commit, which blocks until the value is saved and returns whether it
	 * succeeded.
	 */
	public boolean setSendDate(long sendDate) {
		Editor editor = prefs.edit();

		editor.putLong("flog_weather_user_senddate", sendDate);
		return editor.commit();
	}

	public long getSendDate() {
		// An unset date reads as 0.
		return prefs.getLong("flog_weather_user_senddate", 0);
	}

	public boolean setNewSendDate(long sendDate) {
		Editor editor = prefs.edit();

		editor.putLong("flog_weather_user_new_senddate", sendDate);
		return editor.commit();
	}

	public long getNewSendDate() {
		return prefs.getLong("flog_weather_user_new_senddate", 0);
	}

	public long getRecommendDate() {
		return prefs.getLong(
				"EDITOR_KEY_NAME_SHOW_RECOMMEND_WEATHER_DATE", 0);
	}

	public boolean setRecommendDate(long date) {
		Editor editor = prefs.edit();
		editor.putLong("EDITOR_KEY_NAME_SHOW_RECOMMEND_WEATHER_DATE", date);
		return editor.commit();
	}

	public boolean isRecommendOff() {
		return prefs.getBoolean(
				"EDITOR_KEY_NAME_SHOW_RECOMMEND_WEATHER_OFF", false);
	}

	/**
	 * Only ever stores true, and the commit result is dropped.
	 */
	public void setRecommendOff() {
		Editor editor = prefs.edit();
		editor.putBoolean("EDITOR_KEY_NAME_SHOW_RECOMMEND_WEATHER_OFF",
				true).commit();
	}

}
