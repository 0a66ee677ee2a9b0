package jp.co.weltalin.android.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Every call catches Throwable and only logs it, so logging problems never reach the calling app.
 */
public class SensBeaconer
{
    BeaconSender sender;

    /**
     * @deprecated <p>このメソッドは使用しないでください。代わりに {@link #SensBeaconer(Context, String, String)}を使用してください。</p>
     */
    @Deprecated
    public SensBeaconer()
    {
        // Delegates with a null context and an empty space ID.
        this(null, "");
    }

    /**
     * @deprecated <p>このメソッドは使用しないでください。代わりに {@link #SensBeaconer(Context, String, String)}を使用してください。</p>
     */
    @Deprecated
    public SensBeaconer(Context context, String spaceId)
    {
        try {
            sender = new BeaconSender(context, spaceId);
        }
        catch (Throwable ex) {
            SensorUtil.logException("YSSensBeaconer.YSSensBeaconer", ex);
        }
    }

    public SensBeaconer(Context context, String spaceId, String sensorId)
    {
        try {
            sender = new BeaconSender(context, spaceId, sensorId);
        }
        catch (Throwable ex) {
            SensorUtil.logException("YSSensBeaconer.YSSensBeaconer", ex);
        }
    }

    /**
     * クリックログを送信します
     * @param section 機能部品に付けるタグ文字列 
     * @param action 画面内での位置を表す文字列
     * @param linkName リンクのラベル文字列
     * @param label タグに対する文字列
     * @param params 補助パラメータ
     */
    public void logClick(String section, String action, String linkName, String label, HashMap<String, String> params)
    {
        try {
            sender.sendClick(section, action, linkName, label, params);
        }
        catch (Throwable ex) {
            SensorUtil.logException("YSSensBeaconer.doClickBeacon", ex);
        }
    }

    /**
     * ページビューログを送信します
     * @param section 機能部品に付けるタグ文字列 
     * @param views 出力項目の配列
     * @param params 補助パラメータ
     */
    public void logView(String section, TypedList views, HashMap<String, String> params)
    {
        try {
            sender.logView(section, views, params);
        }
        catch (Throwable ex) {
            SensorUtil.logException("YSSensBeaconer.doViewBeacon", ex);
        }
    }
}
