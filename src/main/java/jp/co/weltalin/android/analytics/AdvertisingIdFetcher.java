/*
 * Reads the Google Play Services advertising ID and its limit-ad-tracking flag into two fields,
 * which the getters then return unchanged. The context comes from the AppConfig singleton when the
 * object is built. fetchAdvertisingId does the lookup and must be called on a non-main thread
 * before the getters, or they return null. Any failure, or a call from the main thread, sets both
 * fields back to null.
 */
package jp.co.weltalin.android.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Advertising ID フェッチャー
 */
class AdvertisingIdFetcher {

    /** コンテキスト */
    Context context = null;

    /** 広告ID */
    private String advertisingId = null;

    /** Limit Ad Tracking 有効/無効 */
    private Boolean limitAdTracking = null;

    /** コンストラクタ */
    AdvertisingIdFetcher() {
        // Captured once; if AppConfig has no context yet, every later fetch returns at once.
        this.context = AppConfig.getInstance().context;
    }

    /**
     * Google Play Service から広告IDを取得する。<br>
     * メインスレッドから呼び出すことはできない。
     */
    protected void fetchAdvertisingId() {
        // FroYo以前は処理しない
        if (context == null || Build.VERSION.SDK_INT < 9) {
            // This early return leaves both fields as they were.
            return;
        }
        try {
            // A thread with no Looper gets null from myLooper, which still differs from the main
            // Looper, so plain worker threads pass this check.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (idInfo != null) {
                        advertisingId = idInfo.getId();
                        // Boxed so that null can mean the flag is unknown, apart from true or
                        // false.
                        limitAdTracking = Boolean.valueOf(idInfo.isLimitAdTrackingEnabled());
                        SensorUtil.logDebug("GooglePlayService AdvertisingID 取得成功 : " + advertisingId);
                    }
                } catch (Exception e) {
                    SensorUtil.logErrorMessage("GooglePlayService AdvertisingID 取得失敗");
                    SensorUtil.logDebug(SensorUtil.stackTraceToString(e));
                    advertisingId = null;
                    limitAdTracking = null;
                }
            } else {
                // メインスレッドからは呼び出せないため、エラーを出力する。
                SensorUtil.logErrorMessage("GooglePlayService メインスレッドからは呼び出せません。");
                advertisingId = null;
                limitAdTracking = null;
                
            }
        } catch (Throwable t) {
            SensorUtil.logDebug("GooglePlayService から AdvertisingID 取得に失敗");
            SensorUtil.logDebug(SensorUtil.stackTraceToString(t));
            advertisingId = null;
            limitAdTracking = null;
        }
    }

    /**
     * Google Play Service から取得した広告IDを返却する。
     * 取得に失敗したときには null を返却する。
     * @return String 広告ID
     */
    protected String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Google Play Service から取得したLimit Ad tracking 状態を返却する。<br>
     * 取得に失敗したときには null を返却する。
     * @return Boolean Limit Ad Tracking有効時はtrue、無効時(広告IDアプリ利用可)時はfalse
     */
    protected Boolean getLimitAdTracking() {
        return limitAdTracking;
    }
}
