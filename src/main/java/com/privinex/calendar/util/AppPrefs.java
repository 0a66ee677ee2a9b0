/*
 * Stores and reads small app settings, counters, dates and flags in Android SharedPreferences,
 * with one getter and setter per key plus generic typed get and put methods. Each accessor goes
 * straight to one of two preference handles held in static fields. The constructor opens those
 * handles, so all instances share whichever pair was opened last. Writes use commit(), which saves
 * before returning; most setters pass its success flag back, while the void ones drop it. Reads
 * fall back to a per-key default, mostly 0, false or an empty string, when a key has never been
 * written.
 */
package com.privinex.calendar.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to two SharedPreferences files: "com_privinex_calendar_prefutil" holds almost every
 * key here, and "main_activity_preference" holds only the weather and image recommend buttons. The
 * key strings are the names stored on disk, so changing a key's text loses the value saved under
 * the old name. A key must always be read with the type it was written with, or Android throws
 * ClassCastException.
 */
public class AppPrefs {

	/**
	 * Generic setter on prefUtil. commit() writes on the calling thread and returns true only when
	 * the new value reached storage, so a false return means the save failed. The other put*2
	 * methods follow the same pattern for their own types.
	 */
	public boolean putLong2(String key, long value) {
		SharedPreferences.Editor editor = prefUtil.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	/**
	 * The Yokopeta flag, how-to and slide-ad close setters all route through here and ignore the
	 * returned flag.
	 */
	public boolean putBoolean2(String key, boolean value) {
		SharedPreferences.Editor editor = prefUtil.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * The Yokopeta int setters and setCalSlideAdShowLastday call this and drop its result, so
	 * their callers cannot tell whether a write succeeded.
	 */
	public boolean putInt2(String key, int value) {
		SharedPreferences.Editor editor = prefUtil.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	/**
	 * Under the SharedPreferences contract, a null value removes the key instead of storing null.
	 * A later getString then returns its default, which is an empty string for the Yokopeta keys.
	 */
	public boolean putString2(String key, String value) {
		SharedPreferences.Editor editor = prefUtil.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * Static, so every AppPrefs instance shares it, and each constructor call rebinds it to the
	 * file opened from that call's Context. It backs the generic getters and putters and every
	 * named accessor except the recommend-button ones.
	 */
	private static SharedPreferences prefUtil = null;
	/**
	 * Shared and rebound the same way as prefUtil. Only the weather and image recommend-button
	 * accessors use this file, so those keys are never seen by getBoolean or putBoolean2, which go
	 * to prefUtil.
	 */
	private static SharedPreferences mainPrefs2 = null;

	public final static String nullString = null;

	public static boolean sharedFlag = false;

	public final long newOpenDefault = 0L;
	/**
	 * Keys for the popup ad's last open time (a long) and its open count (an int). getNewOpenDate,
	 * setNewOpenDate, getNewDateCount and setNewDateCount read and write them.
	 */
	private final String EDITOR_KEY_NAME_SHOW_NEW_OPEN = "EDITOR_KEY_NAME_SHOW_NEW_OPEN";
	private final String EDITOR_KEY_NAME_NEW_DATE_COUNT = "EDITOR_KEY_NAME_NEW_DATE_COUNT";
	private final String EDITOR_KEY_NAME_SHOW_PALETTO_CAT_OPEN = "EDITOR_KEY_NAME_SHOW_PALETTO_CAT_OPEN";
	public final long seleneOpenDefault = 0L;
	public final long seleneCountDefault = 0L;
	public final boolean seleneShowDefault = false;
	private final String EDITOR_KEY_NAME_SELENE_DATE_COUNT = "EDITOR_KEY_NAME_SELENE_DATE_COUNT";
	private final String EDITOR_KEY_NAME_SHOW_SELENE_OPEN = "EDITOR_KEY_NAME_SHOW_SELENE_OPEN";
	public final long chateeOpenDefault = 0L;
	private final String EDITOR_KEY_NAME_CHATEE_DATE_COUNT = "EDITOR_KEY_NAME_CHATEE_DATE_COUNT";
	private final String EDITOR_KEY_NAME_SHOW_CHATEE_OPEN = "EDITOR_KEY_NAME_SHOW_CHATEE_OPEN";
	public final long ownerChangeOpenDefault = 0L;
	public final boolean ownerChangeShowDefault = false;
	public final long ownerChangeCountDefault = 0L;
	private final static String EDITOR_KEY_NAME_HOMEEWEB_PRESENT_NEW = "EDITOR_KEY_NAME_HOMEEWEB_PRESENT_NEW";
	private final static String EDITOR_KEY_NAME_HOMEEWEB_VERSION = "EDITOR_KEY_NAME_HOMEEWEB_VERSION";
	private final static String EDITOR_KEY_NAME_HYOKOPETA_FLG = "EDITOR_KEY_NAME_HYOKOPETA_FLG";
	private final static String EDITOR_KEY_NAME_WEATHER_DAMMY_FLG = "EDITOR_KEY_NAME_WEATHER_DAMMY_FLG";
	private final static String EDITOR_KEY_NAME_LIST_CALENDER_NEW_USER = "EDITOR_KEY_NAME_LIST_CALENDER_NEW_USER";
	// 1日1回のリモートURLアクセス日時(秒)
	private final static String EDITOR_KEY_NAME_REMOTE_PING_DATE = "EDITOR_KEY_NAME_REMOTE_PING_DATE";
	private final static String EDITOR_KEY_NAME_USE_LIST_CALENDAR = "EDITOR_KEY_NAME_USE_LIST_CALENDAR";
	private final static String EDITOR_KEY_NAME_YMOBILE_UU = "EDITOR_KEY_NAME_YMOBILE_UU";
	private final String EDITOR_KEY_OWNER_CHANGE_DIALOG_OPEN = "EDITOR_KEY_OWNER_CHANGE_DIALOG_OPEN";

	//ようこぺた用Key値
	private final static String EDITOR_KEY_NAME_YOKOPETA_SNAME = "EDITOR_KEY_NAME_YOKOPETA_SNAME";
	private final static String EDITOR_KEY_NAME_YOKOPETA_IMGNAME = "EDITOR_KEY_NAME_YOKOPETA_IMGNAME";
	private final static String EDITOR_KEY_NAME_YOKOPETA_FLAG = "EDITOR_KEY_NAME_YOKOPETA_FLAG";
	private final static String EDITOR_KEY_NAME_YOKOPETA_STARTDATE = "EDITOR_KEY_NAME_YOKOPETA_STARTDATE";
	private final static String EDITOR_KEY_NAME_YOKOPETA_ENDDATE = "EDITOR_KEY_NAME_YOKOPETA_ENDDATE";
	private final static String EDITOR_KEY_NAME_YOKOPETA_ACTIONTYPE = "EDITOR_KEY_NAME_YOKOPETA_ACTIONTYPE";
	private final static String EDITOR_KEY_NAME_YOKOPETA_INTERVAL = "EDITOR_KEY_NAME_YOKOPETA_INTERVAL";
	private final static String EDITOR_KEY_NAME_YOKOPETA_VERSION = "EDITOR_KEY_NAME_YOKOPETA_VERSION";
	private final static String EDITOR_KEY_NAME_YOKOPETA_BEFORE_VERSION = "EDITOR_KEY_NAME_YOKOPETA_BEFORE_VERSION";
	private final static String EDITOR_KEY_NAME_YOKOPETA_SITEURL = "EDITOR_KEY_NAME_YOKOPETA_SITEURL";
	private final static String EDITOR_KEY_NAME_YOKOPETA_URLSCHEME = "EDITOR_KEY_NAME_YOKOPETA_URLSCHEME";
	private final static String PREF_KEY_TOP_AD_DATE = "PREF_KEY_TOP_AD_DATE";
	private final static String PREF_KEY_TOP_TOGGLE_CALENDAR_NEW = "PREF_KEY_TOP_TOGGLE_CALENDAR_NEW";
	//天気推薦ボタンのkey値 main_activity_preferenceを使用
	private final static String PREF_KEY_WEATHER_RECOMMEND_BUTTON = "weather_recommend_button";
	//画像推薦ボタンのkey値 main_activity_preferenceを使用
	private final static String PREF_KEY_IMAGE_RECOMMEND_BUTTON = "image_recommend_button";

	// 広告バナーのバージョンを保持する（初期値は1）
	private final static String PREF_KEY_TOP_AD_VERSION = "top_ad_version_key";

	// アプリバージョン管理
	private final static String PREF_KEY_PRE_VERSION = "pre_app_version_code";
	/**
	 * Paired with PREF_KEY_PRE_VERSION. Both are stored as ints and are read together by
	 * getAppVersionCodes, which returns them in a fixed order.
	 */
	private final static String PREF_KEY_CUR_VERSION = "cur_app_version_code";

	// ペタカルテーマストアバナーバージョン管理
	private final static String PREF_KEY_RECOMMEND_UPDATE = "petacal_recommend_update";

	//写真デコ
	private final static String PREF_KEY_REMIND_PHOTO_DATE = "remind_photo_date";
	/**
	 * The remind, new-photo and decopic entries hold long timestamps, and the two deco keys below
	 * hold booleans. Each has its own getter and setter with a default of 0 or false.
	 */
	private final static String PREF_KEY_NEW_PHOTO_DATE = "new_photo_date";
	private final static String PREF_KEY_NEW_DECOPIC_DATE = "new_decopic_date";
	private final static String PREF_KEY_DECOPHOTO_FLG = "deco_photo_flg";
	private final static String PREF_KEY_DECOPHOTO_OPEN_FLG = "deco_photo_open_flg";

	// カレンダースライド広告フラグ
	private final static String PREF_KEY_CAL_SLIDE_AD_CLOSE_CLICKED_LASTDAY = "cal_slide_ad_close_clicked_lastday";
	/**
	 * Stored as an int, unlike the boolean close-clicked flag above it. The two keys are written
	 * by separate setters, so changing one never resets the other.
	 */
	private final static String PREF_KEY_CAL_SLIDE_AD_SHOW_LASTDAY = "cal_slide_ad_show_lastday";

	// 使い方ガイドを最後まで見たか
	private final static String PREF_KEY_HOWTO_COMPLETED = "howto_completed";

	/**
	 * Opens both files in MODE_PRIVATE and stores them in the static fields. A second instance
	 * built from another Context therefore replaces the handles that existing instances use too.
	 * getSharedPreferences hands back the same object for a given file name within a process, so
	 * building an instance again does not reload the files.
	 */
	public AppPrefs(Context context) {
		prefUtil = context.getSharedPreferences("com_privinex_calendar_prefutil", Context.MODE_PRIVATE);
		mainPrefs2 = context.getSharedPreferences("main_activity_preference", Context.MODE_PRIVATE);
	}

	/**
	 * The generic getters read only prefUtil. A key that lives in main_activity_preference, such
	 * as weather_recommend_button, is absent there, so these return defValue for it.
	 */
	public long getLong(String key, long defValue) {
		return prefUtil.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefUtil.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefUtil.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return prefUtil.getString(key, defValue);
	}

	/**
	 * Reads main_activity_preference rather than prefUtil. It returns defValue until
	 * setWeatherRecommend has stored a value.
	 */
	public boolean getWeatherRecommend(boolean defValue) {
		return mainPrefs2.getBoolean(PREF_KEY_WEATHER_RECOMMEND_BUTTON, defValue);
	}

	public boolean setWeatherRecommend(boolean isReminded) {
		SharedPreferences.Editor editor = mainPrefs2.edit();
		editor.putBoolean(PREF_KEY_WEATHER_RECOMMEND_BUTTON, isReminded);
		return editor.commit();
	}

	/**
	 * Defaults to 1 rather than 0, so a fresh install reports version 1 before setTopAdVersion has
	 * ever run.
	 */
	public int getTopAdVersion() {
		return prefUtil.getInt(PREF_KEY_TOP_AD_VERSION, 1);
	}

	/**
	 * Void, and the commit result is discarded, so a failed save is not reported to the caller.
	 */
	public void setTopAdVersion(int version) {
		SharedPreferences.Editor editor = prefUtil.edit();
		editor.putInt(PREF_KEY_TOP_AD_VERSION, version);
		editor.commit();
	}

	/**
	 * Writes to main_activity_preference, like setWeatherRecommend. The generic getBoolean cannot
	 * read this value back because it looks only in prefUtil.
	 */
	public boolean setImageRecommend(boolean isReminded) {
		SharedPreferences.Editor editor = mainPrefs2.edit();
		editor.putBoolean(PREF_KEY_IMAGE_RECOMMEND_BUTTON, isReminded);
		return editor.commit();
	}

	/**
	 * Returns a new two-element array ordered {previous, current}; on a first launch this is {0,
	 * 0}. setAppVersionCodes expects the same order.
	 */
	public int[] getAppVersionCodes() {
		int preCode = prefUtil.getInt(PREF_KEY_PRE_VERSION, 0);
		int curCode = prefUtil.getInt(PREF_KEY_CUR_VERSION, 0);
		return new int[] { preCode, curCode };
	}

	/**
	 * バージョンコードを保存する
	 * @param codes アプリバージョンコード配列(0:前バージョンコード,1:現バージョンコード)
	 * @return true:保存出来た / false:保存出来ない
	 */
	public boolean setAppVersionCodes(int[] codes) {
		// This makes two separate commits joined by &&. If the first commit fails, the second
		// never runs. If only the second fails, the previous code is already saved and the method
		// returns false. Example: with {3, 4} and a failing second commit, pre becomes 3 and cur
		// keeps its old value. An empty array throws ArrayIndexOutOfBoundsException before
		// anything is written. A one-element array throws only after the first commit.
		return prefUtil.edit().putInt(PREF_KEY_PRE_VERSION, codes[0]).commit() && prefUtil.edit().putInt(PREF_KEY_CUR_VERSION, codes[1]).commit();
	}

	public int getPetacalRecommendUpdate() {
		return prefUtil.getInt(PREF_KEY_RECOMMEND_UPDATE, 0);
	}

	//直近にポップアップ広告を開いた日時を取得（default:0）
	public long getNewOpenDate() {
		return prefUtil.getLong(EDITOR_KEY_NAME_SHOW_NEW_OPEN, 0);
	}

	//ポップアップ広告開いた
	//開いた日時をセット
	public boolean setNewOpenDate(long newOpenDate) {
		return prefUtil.edit().putLong(EDITOR_KEY_NAME_SHOW_NEW_OPEN, newOpenDate).commit();
	}

	//ポップアップを開いた回数を取得（default:0）回
	public int getNewDateCount() {
		return prefUtil.getInt(EDITOR_KEY_NAME_NEW_DATE_COUNT, 0);
	}

	//ポップアップ広告を開いた回数をセット
	public boolean setNewDateCount(int dateCount) {
		return prefUtil.edit().putInt(EDITOR_KEY_NAME_NEW_DATE_COUNT, dateCount).commit();
	}

	//デコ写真の通知アラートを出した日時をセット
	public boolean setRemindPhotoDate(long Date) {
		return prefUtil.edit().putLong(PREF_KEY_REMIND_PHOTO_DATE, Date).commit();
	}

	//デコ写真の通知アラートを出した日時を取得
	public long getRemindPhotoDate() {
		return prefUtil.getLong(PREF_KEY_REMIND_PHOTO_DATE, 0);
	}

	//デコ写真の新着通知アラートを出した日時をセット
	public boolean setNewPhotoDate(long Date) {
		return prefUtil.edit().putLong(PREF_KEY_NEW_PHOTO_DATE, Date).commit();
	}

	//デコ写真の新着通知アラートを出した日時を取得
	public long getNewPhotoDate() {
		return prefUtil.getLong(PREF_KEY_NEW_PHOTO_DATE, 0);
	}

	//デコ写真を変更したか
	public boolean setDecoPhotoFlag(boolean Flag) {
		return prefUtil.edit().putBoolean(PREF_KEY_DECOPHOTO_FLG, Flag).commit();
	}

	//デコ写真を変更したかを取得
	public boolean getDecoPhotoFlag() {
		return prefUtil.getBoolean(PREF_KEY_DECOPHOTO_FLG, false);
	}

	//デコ写真をオープンしたかフラグ
	public boolean setDecoPhotoOpenFlag(boolean Flag) {
		return prefUtil.edit().putBoolean(PREF_KEY_DECOPHOTO_OPEN_FLG, Flag).commit();
	}

	//デコ写真をオープンしたか取得
	public boolean getDecoPhotoOpenFlag() {
		return prefUtil.getBoolean(PREF_KEY_DECOPHOTO_OPEN_FLG, false);
	}

	//デコピックの未読時間
	public boolean setNewDecopicDate(long Date) {
		return prefUtil.edit().putLong(PREF_KEY_NEW_DECOPIC_DATE, Date).commit();
	}

	//デコピックの未読時間を取得
	public long getNewDecopicDate() {
		return prefUtil.getLong(PREF_KEY_NEW_DECOPIC_DATE, 0);
	}

	//直近にポップアップ広告(Selene)を開いた日時を取得（default:0）
	public long getSeleneOpenDate() {
		// Selene uses its own open-date and count keys, separate from the generic popup keys
		// above, so updating one popup's counters never touches the other's.
		return prefUtil.getLong(EDITOR_KEY_NAME_SHOW_SELENE_OPEN, 0);
	}

	//ポップアップ広告(Selene)開いた
	//開いた日時をセット
	public boolean setSeleneOpenDate(long newOpenDate) {
		return prefUtil.edit().putLong(EDITOR_KEY_NAME_SHOW_SELENE_OPEN, newOpenDate).commit();
	}

	//ポップアップ(Selene)を開いた回数を取得（default:0）回
	public int getSeleneDateCount() {
		return prefUtil.getInt(EDITOR_KEY_NAME_SELENE_DATE_COUNT, 0);
	}

	//ポップアップ広告(Selene)を開いた回数をセット
	public boolean setSeleneDateCount(int dateCount) {
		return prefUtil.edit().putInt(EDITOR_KEY_NAME_SELENE_DATE_COUNT, dateCount).commit();
	}

	//家コペタ利用可能かどうか
	public boolean setHomewebPresentNew(boolean On) {
		return prefUtil.edit().putBoolean(EDITOR_KEY_NAME_HOMEEWEB_PRESENT_NEW, On).commit();
	}

	//家コペタ
	//家計簿ポップアップの状況表示バージョン保持用
	public boolean setHomewebVersion(int Version) {
		return prefUtil.edit().putInt(EDITOR_KEY_NAME_HOMEEWEB_VERSION, Version).commit();
	}

	//HYOKOPETAフラグをセット
	public boolean setHyokopetaFlag(boolean pauseFlg) {
		return prefUtil.edit().putBoolean(EDITOR_KEY_NAME_HYOKOPETA_FLG, pauseFlg).commit();
	}

	//WEATHER_DUMMYに使う変数
	public boolean getWeatherDummyFlag() {
		return prefUtil.getBoolean(EDITOR_KEY_NAME_WEATHER_DAMMY_FLG, false);
	}

	//WEATHER_DUMMYに使う変数
	public boolean setWeatherDummyFlag(boolean flag) {
		return prefUtil.edit().putBoolean(EDITOR_KEY_NAME_WEATHER_DAMMY_FLG, flag).commit();
	}

	//リストカレンダーを開いたが初めてかどうか
	public Long getListCalendarNewUser() {
		return prefUtil.getLong(EDITOR_KEY_NAME_LIST_CALENDER_NEW_USER, 0);
	}

	//リストカレンダーを開いたかセット
	public boolean setListCalendarNewUser(long openDate) {
		return prefUtil.edit().putLong(EDITOR_KEY_NAME_LIST_CALENDER_NEW_USER, openDate).commit();
	}

	// リモートURLに最後にアクセスした日時(秒)、未アクセスは0
	public long getRemotePingDate() {
		return prefUtil.getLong(EDITOR_KEY_NAME_REMOTE_PING_DATE, 0);
	}

	/**
	 * Stores whatever unit the caller passes. The getter's comment calls it seconds, so every
	 * writer and reader must use that same unit for comparisons to hold.
	 */
	public boolean setRemotePingDate(long pingDate) {
		return prefUtil.edit().putLong(EDITOR_KEY_NAME_REMOTE_PING_DATE, pingDate).commit();
	}

	//リストカレンダーを使っているかどうか
	public boolean getUseListCalendar() {
		return prefUtil.getBoolean(EDITOR_KEY_NAME_USE_LIST_CALENDAR, false);
	}

	//リストカレンダーを使っているかどうか
	public boolean setUseListCalendar(boolean useFlag) {
		return prefUtil.edit().putBoolean(EDITOR_KEY_NAME_USE_LIST_CALENDAR, useFlag).commit();
	}

	/**
	 * Kept as an int, so any date stored here must fit in 32 bits. A millisecond timestamp such as
	 * 1,700,000,000,000 exceeds 2,147,483,647 and would lose its high bits if cast down. The
	 * setter below drops its commit result.
	 */
	public int getTopAdDate() {
		return prefUtil.getInt(PREF_KEY_TOP_AD_DATE, 0);
	}

	public void setTopAdDate(int version) {
		SharedPreferences.Editor editor = prefUtil.edit();
		editor.putInt(PREF_KEY_TOP_AD_DATE, version);
		editor.commit();
	}

	/**
	 * Defaults to true, so a fresh install reads true until setTopToggleCalendarNew(false) has
	 * been saved.
	 */
	public boolean getTopToggleCalendarNew() {
		return prefUtil.getBoolean(PREF_KEY_TOP_TOGGLE_CALENDAR_NEW, true);
	}

	public void setTopToggleCalendarNew(boolean flag) {
		SharedPreferences.Editor editor = prefUtil.edit();
		editor.putBoolean(PREF_KEY_TOP_TOGGLE_CALENDAR_NEW, flag);
		editor.commit();
	}

	//ワイモバイル向け
	public long getYmobileUu() {
		return prefUtil.getLong(EDITOR_KEY_NAME_YMOBILE_UU, 0);
	}

	//ワイモバイル向け
	public boolean setYmobileUu(long UuLong) {
		return prefUtil.edit().putLong(EDITOR_KEY_NAME_YMOBILE_UU, UuLong).commit();
	}

	//オーナーチェンジ時の広告ダイアログの状態を取得
	public int getOwnerChangeDialogOpen() {
		return prefUtil.getInt(EDITOR_KEY_OWNER_CHANGE_DIALOG_OPEN, 0);
	}

	//オーナーチェンジ時の広告ダイアログの状態をセット
	public void setOwnerChangeDialogOpen(int open) {
		SharedPreferences.Editor editor = prefUtil.edit();
		editor.putInt(EDITOR_KEY_OWNER_CHANGE_DIALOG_OPEN, open);
		editor.commit();
	}

	//ようこぺたの画像名保持用
	public String getYokopetaSname() {
		// Every Yokopeta string getter defaults to an empty string, so after a setter has been
		// passed null (which removes the key) it reads back as empty rather than null.
		return getString(EDITOR_KEY_NAME_YOKOPETA_SNAME, "");
	}

	//ようこぺたの画像名保持用
	public void setYokopetaSname(String sname) {
		// Like the other Yokopeta setters, this returns void, so a failed commit inside putString2
		// goes unnoticed by the caller.
		putString2(EDITOR_KEY_NAME_YOKOPETA_SNAME, sname);
	}

	//ようこぺたのイメージ画像名保持用
	public String getYokopetaImgname() {
		return getString(EDITOR_KEY_NAME_YOKOPETA_IMGNAME, "");
	}

	//ようこぺたのイメージ画像名保持用
	public void setYokopetaImgname(String imgname) {
		putString2(EDITOR_KEY_NAME_YOKOPETA_IMGNAME, imgname);
	}

	//ようこぺたの開閉フラグ
	public boolean getYokopetaFlag() {
		return getBoolean(EDITOR_KEY_NAME_YOKOPETA_FLAG, false);
	}

	//ようこぺたの開閉フラグ
	public void setYokopetaFlag(Boolean flag) {
		// The parameter is a boxed Boolean that is unboxed when passed to putBoolean2. A null
		// argument therefore throws NullPointerException before anything is written.
		putBoolean2(EDITOR_KEY_NAME_YOKOPETA_FLAG, flag);
	}

	//ようこぺたの開始日
	public String getYokopetaStartDate() {
		return getString(EDITOR_KEY_NAME_YOKOPETA_STARTDATE, "");
	}

	//ようこぺたの開始日
	public void setYokopetaStartDate(String startdate) {
		putString2(EDITOR_KEY_NAME_YOKOPETA_STARTDATE, startdate);
	}

	//ようこぺたの終了日
	public String getYokopetaEndDate() {
		return getString(EDITOR_KEY_NAME_YOKOPETA_ENDDATE, "");
	}

	//ようこぺたの終了日
	public void setYokopetaEndDate(String enddate) {
		putString2(EDITOR_KEY_NAME_YOKOPETA_ENDDATE, enddate);
	}

	//ようこぺたの表示状態
	public int getYokopetaActionType() {
		return getInt(EDITOR_KEY_NAME_YOKOPETA_ACTIONTYPE, 0);
	}

	//ようこぺたの表示状態
	public void setYokopetaActionType(int actiontype) {
		putInt2(EDITOR_KEY_NAME_YOKOPETA_ACTIONTYPE, actiontype);
	}

	//ようこぺたの表示間隔
	public int getYokopetaInterval() {
		return getInt(EDITOR_KEY_NAME_YOKOPETA_INTERVAL, 0);
	}

	//ようこぺたの表示間隔
	public void setYokopetaInterval(int interval) {
		putInt2(EDITOR_KEY_NAME_YOKOPETA_INTERVAL, interval);
	}

	//ようこぺたのバージョン
	public int getYokopetaVersion() {
		// Current and before versions are two independent ints. Neither setter touches the other
		// key, so a caller that tracks changes between them has to write both itself.
		return getInt(EDITOR_KEY_NAME_YOKOPETA_VERSION, 0);
	}

	//ようこぺたのバージョン
	public void setYokopetaVersion(int ver) {
		putInt2(EDITOR_KEY_NAME_YOKOPETA_VERSION, ver);
	}

	//ようこぺたの前バージョン
	public int getYokopetaBeforeVersion() {
		return getInt(EDITOR_KEY_NAME_YOKOPETA_BEFORE_VERSION, 0);
	}

	//ようこぺたの前バージョン
	public void setYokopetaBeforeVersion(int ver) {
		putInt2(EDITOR_KEY_NAME_YOKOPETA_BEFORE_VERSION, ver);
	}

	/**
	 * The Yokopeta getters read the preferences file on every call, so there is nothing to load
	 * again here.
	 */
	public void reloadHyokoPeta() {
	}

	//ようこぺた遷移先
	public String getYokopetaSiteUrl() {
		return getString(EDITOR_KEY_NAME_YOKOPETA_SITEURL, "");
	}

	//ようこぺた遷移先
	public void setYokopetaSiteUrl(String siteurl) {
		putString2(EDITOR_KEY_NAME_YOKOPETA_SITEURL, siteurl);
	}

	//ようこぺたURLスキーム
	public String getYokopetaUrlScheme() {
		return getString(EDITOR_KEY_NAME_YOKOPETA_URLSCHEME, "");
	}

	//ようこぺたURLスキーム
	public void setYokopetaUrlScheme(String scheme) {
		putString2(EDITOR_KEY_NAME_YOKOPETA_URLSCHEME, scheme);
	}

	/**
	 * Stored in prefUtil under howto_completed as a boolean. The commit result is dropped.
	 */
	public void setHowToCompleted(boolean completed) {
		putBoolean2(PREF_KEY_HOWTO_COMPLETED, completed);
	}

	// カレンダースライド広告を閉じたか（×を押下した日かどうか）
	public boolean getCalSlideAdCloseClickedLastday() {
		// Returns false until a value is stored. Each slide-ad setter writes only its own key, so
		// resetting the close flag leaves the last-shown day unchanged.
		return this.getBoolean(PREF_KEY_CAL_SLIDE_AD_CLOSE_CLICKED_LASTDAY, false);
	}

	public void setCalSlideAdCloseClickedLastday(boolean lastday) {
		this.putBoolean2(PREF_KEY_CAL_SLIDE_AD_CLOSE_CLICKED_LASTDAY, lastday);
	}

	// カレンダースライド広告を最後に表示した日付
	public int getCalSlideAdShowLastday() {
		return this.getInt(PREF_KEY_CAL_SLIDE_AD_SHOW_LASTDAY, 0);
	}

	/**
	 * Stored as an int. The getter's 0 means no day has been recorded yet.
	 */
	public void setCalSlideAdShowLastday(int lastday) {
		this.putInt2(PREF_KEY_CAL_SLIDE_AD_SHOW_LASTDAY, lastday);
	}
}
