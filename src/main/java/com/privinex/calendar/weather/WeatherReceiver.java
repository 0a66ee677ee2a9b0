/*
 * Decides when a screen-on event should trigger a weather fetch, and keeps the receiver registered
 * across boot and app updates. The last activation time is kept in seconds, both in shared
 * preferences and in a static cache. cacheScreenOnTime fills the cache, while writeActivationDate
 * stores a new value and clears the cache. On screen-on, a cached time is checked against a short
 * gap and a stored time against a long one. A fetch starts through WeatherApiClient only when the
 * gap has passed and no fetch is running.
 */
package com.privinex.calendar.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.privinex.calendar.util.DateUtil;

import java.util.Calendar;

public class WeatherReceiver extends BroadcastReceiver {

	/**
	 * The one-minute millisecond value is converted to seconds and then halved.
	 */
	public static final long SHORT_GAP_SECONDS = (DateUtil.minutesToMillis(1L) / 1000) / 2;

	/**
	 * Three hours in seconds; this gap is checked against the stored time.
	 */
	public static final long LONG_GAP_SECONDS = DateUtil.hoursToMillis(3L) / 1000;

	private static final String PREF_NAME = "calendar_weather_receiver_pref";

	private static final String KEY_LAST_DATE = "last_activate_date_long";// 秒で計算

	/**
	 * -1 means the cache is empty; any value of zero or more is a cached screen-on time in
	 * seconds.
	 */
	private static long cachedActivateSeconds = -1;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();

		if (action != null) {

			if (action.equals(Intent.ACTION_SCREEN_ON)) {

				Calendar calendar = Calendar.getInstance();
				long cachedNowSec = calendar.getTimeInMillis() / 1000;
				long activated;
				// A cached time takes priority over the stored one and is checked only against the
				// short gap.
				if (cachedActivateSeconds >= 0) {
					activated = cachedActivateSeconds;
					if ((cachedNowSec - activated) > SHORT_GAP_SECONDS) {
						if (!WeatherApiClient.isRunning()) {
							WeatherApiClient.fetchAsync(context, calendar);
						}
					}
				} else {
					// Example: stored 1000 s and now 5000 s gives 4000 s, which is under the 10800
					// s long gap, so no fetch starts.
					activated = this.loadActivationDate(context);
					if ((cachedNowSec - activated) > LONG_GAP_SECONDS) {
						if (!WeatherApiClient.isRunning()) {
							WeatherApiClient.fetchAsync(context, calendar);
						}
					}
				}

			} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				// After an app update, two old code values are rewritten and weather is fetched
				// again. The checks run in turn, and the value written by the first never matches
				// the second, so at most one rewrite applies.
				String setting = WeatherManager.getSetting(context, "code");
				if (setting != null && setting.length() > 0) {
					if (setting.equals("6100")) {
						setting = "6110";
						WeatherManager.saveSetting(context, "code", setting);
						WeatherApiClient.fetchAsync(context, Calendar.getInstance());
					}
					if (setting.equals("0400")) {
						setting = "6120";
						WeatherManager.saveSetting(context, "code", setting);
						WeatherApiClient.fetchAsync(context, Calendar.getInstance());
					}
				}
			}

			// Screen-on broadcasts reach only receivers registered at run time, so a boot or an
			// app update registers one on the application context.
			if (Intent.ACTION_BOOT_COMPLETED.equals(action)
					|| Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				Context applicationContext = context.getApplicationContext();
				WeatherReceiver.registerScreenOnReceiver(applicationContext);
			}
		}

	}

	/**
	 * Screen Onを受け取るレシーバを立ち上げる
	 *
	 * @param context
	 *            コンテキスト
	 */
	public static void registerScreenOnReceiver(final Context context) {
		WeatherReceiver receiver = new WeatherReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		Context applicationContext = context.getApplicationContext();
		applicationContext.registerReceiver(receiver, filter);
	}

	/**
	 * 取得時刻を現在時刻とする
	 *
	 * @param context
	 *            コンテキスト
	 * @param calendar
	 *            カレンダー
	 */
	public static void recordActivationNow(final Context context, final Calendar calendar) {
		setCalendarToNowAndStore(context, calendar);
	}

	/**
	 * 最終更新秒を保存
	 *
	 * @param context
	 *            記録先となるコンテキスト
	 * @param timeSeconds
	 *            時刻、UTC秒
	 */
	public static void storeActivationDate(final Context context, final long timeSeconds) {
		writeActivationDate(context, timeSeconds);
	}

	/**
	 * 最終更新秒を読み込む
	 *
	 * @param context
	 *            記録先となるコンテキスト
	 */
	private long loadActivationDate(final Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A missing value reads as 0, so with nothing stored the elapsed time exceeds the long gap
		// and the first screen-on fetches.
		long activateSeconds = sp.getLong(KEY_LAST_DATE, 0);
		return activateSeconds;
	}

	/**
	 * カレンダーを現在時刻設定して保存
	 *
	 * @param caller
	 *            呼び出し元
	 * @param calendar
	 *            カレンダー
	 */
	private static void setCalendarToNowAndStore(final Context caller, final Calendar calendar) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Stores seconds to match the seconds comparison in onReceive. The caller's calendar is
		// also moved to now.
		WeatherReceiver.writeActivationDate(caller, calendar.getTimeInMillis() / 1000);
	}

	/**
	 * 最終更新秒を書き込み、キャッシュを破棄する
	 *
	 * @param caller
	 *            呼び出し元
	 * @param timeSeconds
	 *            時刻、UTC秒
	 */
	private static void writeActivationDate(final Context caller, final long timeSeconds) {
		SharedPreferences sp = caller
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		sp.edit().putLong(KEY_LAST_DATE, timeSeconds).commit();
		// Clearing the cache makes the next screen-on compare against this stored time with the
		// long gap.
		cachedActivateSeconds = -1;
	}

	/**
	 * 現在時刻をキャッシュする
	 *
	 * @param context
	 *            コンテキスト
	 * @param calendar
	 *            カレンダー
	 */
	public static void cacheScreenOnTime(final Context context, final Calendar calendar) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Only the static cache is set and nothing is persisted, so the value is lost with the
		// process.
		cachedActivateSeconds = calendar.getTimeInMillis() / 1000;
	}
}
