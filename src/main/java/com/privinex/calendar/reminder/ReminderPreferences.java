/*
 * Keeps reminder values in a private SharedPreferences file: a monitor start time, a flag, two
 * user timestamps, a tap count and an ad type. The constructor opens the file into a static field
 * that every method reads. An instance must therefore be built before any call. Building another
 * instance replaces the handle all instances share. Each setter writes with commit(), which is
 * synchronous, and returns whether the write succeeded. Each getter returns 0 or false when its
 * key is absent.
 */
package com.privinex.calendar.reminder;

import android.content.Context;
import android.content.SharedPreferences;

public class ReminderPreferences {

	/**
	 * SharedPreference(for Reminder)
	 */
	private static SharedPreferences preferences;

	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 */
	public ReminderPreferences(Context context) {
		// SharedPreference for Reminder
		preferences = context.getSharedPreferences(
			"calendar_reminder_pref", Context.MODE_PRIVATE);
	}

	public boolean setMonitorStartTime(long time) {
		return preferences
			.edit()
			.putLong("remind_monitor_sttime", time)
			.commit();
	}

	public long getMonitorStartTime() {
		return preferences
			.getLong("remind_monitor_sttime", 0);
	}

	/**
	 * Only ever writes true, and no method here clears the flag, so once set it stays set.
	 */
	public boolean setReminderTypeModified() {
		return preferences
			.edit()
			.putBoolean("reminder_type_modified", true)
			.commit();
	}

	public boolean isReminderTypeModified() {
		return preferences
			.getBoolean("reminder_type_modified", false);
	}

	public long getReminderUser() {
		return preferences
			.getLong("pref_key_reminder_user", 0);
	}

	public boolean setReminderUser(long time) {
		return preferences
			.edit()
			.putLong("pref_key_reminder_user", time)
			.commit();
	}

	public long getReminderUserWithNew() {
		return preferences
			.getLong("pref_key_reminder_user_with_new", 0);
	}

	public boolean setReminderUserWithNew(long time) {
		return preferences
			.edit()
			.putLong("pref_key_reminder_user_with_new", time)
			.commit();
	}

	public int getWeatherTapCount() {
		return preferences.getInt("EDITOR_KEY_NAME_WEATHER_TAP_COUNT", 0);
	}

	public boolean setWeatherTapCount(int count) {
		return preferences.edit()
			.putInt("EDITOR_KEY_NAME_WEATHER_TAP_COUNT", count)
			.commit();
	}

	public boolean setAdType(int type) {
		return preferences.edit()
			.putInt("EDITOR_KEY_NAME_AD_TYPE", type)
			.commit();
	}
}
