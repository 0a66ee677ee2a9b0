/*
 * Wraps the DecoStamp_pref SharedPreferences file that holds stamp flags, the favourites history
 * size and copies of stamp images. Each getter supplies a default when its key is absent, and each
 * setter commits synchronously and returns whether the write succeeded. Images are stored as
 * ByteCodec strings under STAMPID plus the row id, written through DecoStampDao.insertStamp and
 * read back by its loadStampDrawable. The history maximum starts at 30 and grows by 15 per
 * increaseHistoryMax, and StampHistory reads it to size and trim its list.
 */
package com.privinex.calendar.stamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cf.common.android.AppException;
import com.cf.common.android.ByteCodec;

public class StampPreferences {
    /**
     * Static, so each new instance reassigns it; every instance opens the same fixed file name, so
     * all of them read and write one file.
     */
    private static SharedPreferences pref;
    private final String prefsFileName = "DecoStamp_pref";

    private final String stampIdPrefix = "STAMPID";

    //スタンプ削除チェックフラグ
    private final String deleteFlagKey = "EDITOR_KEY_NAME_SHOW_DECOSTAMP_DELETE";
    /**
     * Equal to the default the matching getter returns when its key is missing.
     */
    public final long deleteFlagValue = 0L;

    //スタンプダウンロードチェックフラグ
    private final String downloadFlagKey = "EDITOR_KEY_NAME_SHOW_DECOSTAMP_DOWNLOAD";
    public final long downloadFlagValue = 0L;

    //スタンプ新規追加チェックフラグ
    private final String webFlagKey = "EDITOR_KEY_NAME_SHOW_DECOSTAMP_WEB";
    public final long webFlagValue = 0L;

    //スタンプ新規追加(起動時)チェックフラグ
    private final String newFlagKey = "EDITOR_KEY_NAME_SHOW_DECOSTAMP_NEW";
    public final long newFlagValue = 0L;

    //スタンプ新規起動回数チェック
    private final String openFlagKey = "EDITOR_KEY_NAME_SHOW_DECOSTAMP_OPEN";
    public final long openFlagValue = 0L;

    //履歴オープン値
    private final String historyOpenKey = "EDITOR_KEY_NAME_SHOW_HISTORY_OPEN";
    public final long historyOpenValue = 0L;

    //スタンプ履歴の最大値
    private final String historyMaxKey = "EDITOR_KEY_NAME_STAMP_HISTORY_MAX";

    //スタンプ履歴カウント
    private final String historyCountKey = "EDITOR_KEY_NAME_STAMP_HISTORY_COUNT";

    //スタンプ履歴の日付カウント
    private final String historyDateCountKey = "EDITOR_KEY_NAME_STAMP_HISTORY_DATE_COUNT";

    public StampPreferences(Context context) {
        super();
        pref = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    public long getDeleteFlag() {
        return pref.getLong(deleteFlagKey, 0L);
    }

    public boolean setDeleteFlag(long value) {
        // commit blocks until the write is stored and returns false if it fails.
        return pref.edit().putLong(deleteFlagKey, value).commit();
    }

    public long getDownloadFlag() {
        return pref.getLong(downloadFlagKey, 0L);
    }

    public boolean setDownloadFlag(long value) {
        return pref.edit().putLong(downloadFlagKey, value).commit();
    }

    public long getWebFlag() {
        return pref.getLong(webFlagKey, 0L);
    }

    public boolean setWebFlag(long value) {
        return pref.edit().putLong(webFlagKey, value).commit();
    }

    /**
     * Returns null when the key is missing, when ByteCodec cannot decode the string, or when the
     * bytes are not a decodable image.
     */
    public Bitmap loadStampBitmap(int stampId, BitmapFactory.Options option) {
        Bitmap result = null;
        // Example: stampId 5 reads the key STAMPID5.
        String buffer = pref.getString(stampIdPrefix + stampId, null);
        if (buffer != null) {
            byte[] resultBuffer = null;
            try {
                resultBuffer = ByteCodec.decode(buffer);
            } catch (AppException e) {
                e.printStackTrace();
            }
            if (resultBuffer != null) {
                result = BitmapFactory.decodeByteArray(resultBuffer, 0, resultBuffer.length, option);
            }
        }
        return result;
    }

    /**
     * Stores the image bytes as a ByteCodec string, because SharedPreferences cannot hold raw
     * bytes.
     */
    public boolean saveStampData(int stampId, byte[] resultBuffer) {
        String strBuffer = ByteCodec.encode(resultBuffer);
        // Uses the same key format as loadStampBitmap, so bytes saved for an id are read back
        // under that id.
        return pref.edit().putString(stampIdPrefix + stampId, strBuffer).commit();
    }

    //スタンプ履歴の最大値を取得
    public int getHistoryMax() {
        return pref.getInt(historyMaxKey, 30);
    }

    public boolean increaseHistoryMax() {
        int max = getHistoryMax();
        // Each call adds 15 with no upper limit here: 30 becomes 45, then 60.
        max += 15;
        return pref.edit().putInt(historyMaxKey, max).commit();
    }

    //スタンプ履歴カウントを取得
    public int getHistoryCount() {
        // Defaults to 30, the same as the history maximum.
        return pref.getInt(historyCountKey, 30);
    }

    //スタンプ履歴カウントをセット
    public boolean setHistoryCount(int value) {
        return pref.edit().putInt(historyCountKey, value).commit();
    }

    //履歴オープン値を取得
    public long getHistoryOpen() {
        return pref.getLong(historyOpenKey, 0L);
    }

    //履歴オープン値を設定
    public boolean setHistoryOpen(long value) {
        return pref.edit().putLong(historyOpenKey, value).commit();
    }

    //スタンプ履歴の日付カウントを取得
    public int getHistoryDateCount() {
        return pref.getInt(historyDateCountKey, 0);
    }

    //スタンプ履歴の日付カウントを設定
    public boolean setHistoryDateCount(int value) {
        return pref.edit().putInt(historyDateCountKey, value).commit();
    }

    /**
     * Flog送信日を設定する。
     */
    public boolean setFlogSendDate(long value) {
        // The Flog keys are literal strings rather than fields, so each getter must use exactly
        // the same text as its setter.
        return pref.edit().putLong("flog_stamp_user_senddate", value).commit();
    }

    /**
     * Flog送信日を返す。
     */
    public long getFlogSendDate() {
        return pref.getLong("flog_stamp_user_senddate", 0L);
    }


    /**
     * 新規ユーザーのFlog送信日を設定する。
     */
    public boolean setFlogNewUserSendDate(long value) {
        return pref.edit().putLong("flog_stamp_user_with_newuser_senddate", value).commit();
    }

    /**
     * 新規ユーザーのFlog送信日を返す。
     */
    public long getFlogNewUserSendDate() {
        return pref.getLong("flog_stamp_user_with_newuser_senddate", 0L);
    }

}
