/*
 * Wraps one private SharedPreferences file holding notification-service flags, send timestamps,
 * recommendation state and the notification type. Each setter writes synchronously with commit,
 * and the setters that return boolean pass back commit's success. Getters return 0 or false for
 * keys never written.
 */
package com.privinex.calendar.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 設定値の保存を行うクラス
 */
public class NotificationPrefUtil {

    /**
     * Static, so each constructor call replaces it for every instance; at least one instance must
     * be built before any method runs, or prefs is still null.
     */
    private static SharedPreferences prefs;

    public static final String PREFS_KEY = null;

    public NotificationPrefUtil(final Context context) {
        prefs = context.getSharedPreferences("com_privinex_calendar_notification_prefutil", Activity.MODE_PRIVATE);

    }

    // 通知サービスstatus フラグの処理
    public boolean setServiceEnabled(boolean isEnabled) {
        return prefs.edit().putBoolean(
                "petacal_notification_service_flg",
                isEnabled).commit();
    }

    public boolean isServiceEnabled() {
        return prefs.getBoolean(
                "petacal_notification_service_flg",
                false);
    }

    public long getSendDate() {
        // 0 means no send date has been stored.
        return prefs.getLong("flog_notification_user_senddate", 0);
    }

    public boolean setSendDate(long utm) {
        return prefs.edit().putLong("flog_notification_user_senddate", utm).commit();
    }

    /**
     * A separate key from setSendDate, so the two timestamps never overwrite each other.
     */
    public boolean setSendDateNew(long utm) {
        return prefs.edit().putLong("flog_notification_user_senddate_new", utm).commit();
    }

    public long getSendDateNew() {
        return prefs.getLong("flog_notification_user_senddate_new", 0);
    }

    public boolean setRecommendDate(long utm) {
        return prefs.edit().putLong("editor_key_name_show_recommend_date", utm).commit();
    }

    public Long getRecommendDate() {
        // The primitive long is boxed, so this never returns null; 0 when unset.
        return prefs.getLong("editor_key_name_show_recommend_date", 0);
    }

    public boolean isRecommendNotificationOff() {
        return prefs.getBoolean("EDITOR_KEY_NAME_SHOW_RECOMMEND_NOTIFICATION_OFF", false);
    }

    /**
     * One-way: no method here writes false back to this key.
     */
    public void setRecommendNotificationOff() {
        prefs.edit().putBoolean("EDITOR_KEY_NAME_SHOW_RECOMMEND_NOTIFICATION_OFF", true).commit();
    }

    public boolean setServiceEndFlag(boolean isEnabled) {
        return prefs.edit().putBoolean(
                "petacal_notification_service_end_flg",
                isEnabled).commit();
    }

    public boolean isServiceEnded() {
        return prefs.getBoolean("petacal_notification_service_end_flg", false);
    }

    public void setNotificationType(int type) {
        prefs.edit().putInt("petacal_notification_type", type).commit();
    }

    public int getNotificationType() {
        return prefs.getInt("petacal_notification_type", 0);
    }

    /**
     * Any key can be used here, but a key stored with a non-long type makes getLong throw
     * ClassCastException.
     */
    public long getLongPref(String key) {
        return prefs.getLong(key, 0);
    }

    public void setLongPref(String key, long utm) {
        prefs.edit().putLong(key, utm).commit();
    }

}
