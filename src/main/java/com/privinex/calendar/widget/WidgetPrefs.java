/*
 * Stores widget values in the private SharedPreferences file calendar_widget_pref. These are a
 * recommendation date and off flag, plus last-send timestamps for three widget kinds (general,
 * month and memo), each kind with a separate new-user variant. Each setter writes one key and
 * commits synchronously, and most return commit's success result. Getters return 0 or false when
 * the key was never written.
 */
package com.privinex.calendar.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Widget Pref.
 *
 */
public class WidgetPrefs {
	
	/**
	 * The field is static, so every instance shares whatever file the latest constructor call
	 * stored. An instance must therefore be constructed before any getter or setter runs, or prefs
	 * is still null.
	 */
	private static SharedPreferences prefs;
	
	public WidgetPrefs(Context context)
	{
		prefs = context.getSharedPreferences("calendar_widget_pref", Context.MODE_PRIVATE);
	}
	
    public long getRecommendDate() {
        // Returns 0 when no date was ever stored.
        return prefs.getLong("EDITOR_KEY_NAME_SHOW_RECOMMEND_DATE", 0);
    }
    
    public boolean setRecommendDate(final long date) {
        // commit writes to disk before returning and yields false when the write fails.
        return prefs.edit().putLong("EDITOR_KEY_NAME_SHOW_RECOMMEND_DATE", date).commit();
    }

    public boolean isRecommendOff() {
        return prefs.getBoolean("EDITOR_KEY_NAME_SHOW_RECOMMEND_OFF", false);
    }
    /**
     * Setting and clearing both write an explicit value rather than removing the key. The commit
     * result is discarded in both.
     */
    public void setRecommendOff() {
        prefs.edit().putBoolean("EDITOR_KEY_NAME_SHOW_RECOMMEND_OFF", true).commit();
    }
    public void clearRecommendOff() {
        prefs.edit().putBoolean("EDITOR_KEY_NAME_SHOW_RECOMMEND_OFF", false).commit();
    }
    
    /**
     * 前回ユーザSendした日付を設定します。
     * @param date
     * @return
     */
    public boolean setUserSendDate(final long date)
    {
        // Each send date has its own key, and a getter reads only the key its matching setter
        // writes. Mixing keys would read 0.
        return prefs.edit().putLong("flog_widget_user_senddate", date).commit();
    }

    /**
     * 前回ユーザSendした日付を取得します。
     * @return　前回ユーザSendした日付(UNIXTIME)
     */
    public long getUserSendDate()
    {
        return prefs.getLong("flog_widget_user_senddate", 0);
    }
    
    /**
     * 前回新規ユーザSendした日付を設定します。
     * @param date
     * @return
     */
    public boolean setUserNewUserSendDate(final long date)
    {
        // The new-user date is kept apart from the plain user date, so each can be updated without
        // touching the other.
        return prefs.edit().putLong("flog_widget_user_with_newuser_senddate", date).commit();
    }

    /**
     * 前回新規ユーザSendした日付を取得します。
     * @return　前回新規ユーザSendした日付(UNIXTIME)
     */
    public long getUserNewUserSendDate()
    {
        return prefs.getLong("flog_widget_user_with_newuser_senddate", 0);
    }

    /**
     * 前回ユーザ(月ウィジェット)Sendした日付を設定します。
     * @param date
     * @return
     */
    public boolean setMonthUserSendDate(final long date)
    {
        // The month widget dates use their own keys, separate from the general ones above.
        return prefs.edit().putLong("flog_widget_month_user_senddate", date).commit();
    }

    /**
     * 前回ユーザ(月ウィジェット)Sendした日付を取得します。
     * @return　前回ユーザSendした日付(UNIXTIME)
     */
    public long getMonthUserSendDate()
    {
        return prefs.getLong("flog_widget_month_user_senddate", 0);
    }
    
    /**
     * 前回新規ユーザ(月ウィジェット)Sendした日付を設定します。
     * @param date
     * @return
     */
    public boolean setMonthUserNewUserSendDate(final long date)
    {
        return prefs.edit().putLong("flog_widget_month_user_with_newuser_senddate", date).commit();
    }

    /**
     * 前回新規ユーザ(月ウィジェット)Sendした日付を取得します。
     * @return　前回新規ユーザSendした日付(UNIXTIME)
     */
    public long getMonthUserNewUserSendDate()
    {
        return prefs.getLong("flog_widget_month_user_with_newuser_senddate", 0);
    }

    /**
     * 前回ユーザ(メモウィジェット)Sendした日付を設定します。
     * @param date
     * @return
     */
    public boolean setMemoUserSendDate(final long date)
    {
        // The memo widget dates likewise use their own keys, separate from the general and month
        // keys.
        return prefs.edit().putLong("flog_widget_memo_user_senddate", date).commit();
    }

    /**
     * 前回ユーザ(メモウィジェット)Sendした日付を取得します。
     * @return　前回ユーザSendした日付(UNIXTIME)
     */
    public long getMemoUserSendDate()
    {
        return prefs.getLong("flog_widget_memo_user_senddate", 0);
    }
    
    /**
     * 前回新規ユーザ(メモウィジェット)Sendした日付を設定します。
     * @param date
     * @return
     */
    public boolean setMemoUserNewUserSendDate(final long date)
    {
        return prefs.edit().putLong("flog_widget_memo_user_with_newuser_senddate", date).commit();
    }

    /**
     * 前回新規ユーザ(メモウィジェット)Sendした日付を取得します。
     * @return　前回新規ユーザSendした日付(UNIXTIME)
     */
    public long getMemoUserNewUserSendDate()
    {
        // Returns 0 when the memo new-user date was never stored.
        return prefs.getLong("flog_widget_memo_user_with_newuser_senddate", 0);
    }
}
