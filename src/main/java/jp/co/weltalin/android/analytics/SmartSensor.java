/*
 * Process-wide entry point that checks start state and arguments before handing logs to AppConfig.
 * start2 stores the AppConfig singleton in a static field and starts it. Every log, batch-param
 * and flush method first asks isStarted, which stays false until that field is set and AppConfig
 * reports started; until then each method only logs a usage error and returns false. logEventNow
 * is the path AnalyticsImpl uses: it requires an app space id and sends an event with that id as
 * the session id.
 */
package jp.co.weltalin.android.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class SmartSensor
{
    protected static SmartSensor instance = null;
    /**
     * Static and volatile so the AppConfig set by start2 is visible to logging calls made from
     * other threads, such as the analytics executor.
     */
    private static volatile AppConfig config = null;

    public static final Boolean debugEnabled = false;
    protected SmartSensor() {}
    /**
     * Creates the single instance lazily; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized SmartSensor getInstance()
    {
        if (instance == null) {
            instance = new SmartSensor();
        }
        return instance;
    }

    public static String getVersion()
    {
        return "3.0.3";
    }

    private void logStartActivityMissing()
    {
        Log.e("YSmartSensor", ErrorType.USAGE + " "
                + LogCategory.MSTPARAM + " \u30e1\u30bd\u30c3\u30c9 start() \u306e\u30d1\u30e9\u30e1\u30fc\u30bf Context activity \u306f\u6307\u5b9a\u5fc5\u9808\u3067\u3059\u3002");
        Log.e("YSmartSensor", "start() \u30e1\u30bd\u30c3\u30c9\u304c\u5b8c\u4e86\u3057\u306a\u304b\u3063\u305f\u305f\u3081\u3001\u5168\u3066\u306e\u30ed\u30b0\u304c\u53d6\u5f97\u30fb\u9001\u4fe1\u3055\u308c\u307e\u305b\u3093\u3002");
    }

    private void logStartRequired(String name)
    {
        Log.e("YSmartSensor", ErrorType.USAGE + " " + LogCategory.ORDER +  " YSmartSensor.start() \u3092\u5b9f\u884c\u3057\u3066\u304b\u3089\u30e1\u30bd\u30c3\u30c9 " + name + " \u3092\u547c\u3093\u3067\u4e0b\u3055\u3044\u3002");
    }

    /**
     * Reports through SensorUtil.logError with the usage error type and the missing-parameter
     * category, naming the method and the parameter.
     */
    private void logMissingParam(String method, String param)
    {
        SensorUtil.logError(ErrorType.USAGE, LogCategory.MSTPARAM, "\u30e1\u30bd\u30c3\u30c9 " + method + " \u306e\u30d1\u30e9\u30e1\u30fc\u30bf " + param + " \u306f\u6307\u5b9a\u5fc5\u9808\u3067\u3059");
    }

    private void logSpaceIdRequired(String method)
    {
        SensorUtil.logError(ErrorType.USAGE, LogCategory.CONFIG, "\u30a2\u30d7\u30ea\u5171\u901a\u306eSpaceID\u3092\u8a2d\u5b9a\u3057\u306a\u304b\u3063\u305f\u5834\u5408\u3001SpaceID\u3092\u5f15\u6570\u3067\u6307\u5b9a\u3057\u306a\u3044 " + method + " \u306f\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093\u3002");
    }

    /**
     * スマートセンサーの送信を開始します
     * アプリ起動時に1度だけ呼び出す必要があります
     * @param activity  Activity
     * @param config    スマートセンサーのコンフィグ情報
     * @return トラッキングの開始に成功したらtrueを返します
     */
    public boolean start2(Context activity, Properties config)
    {
        // Becomes true only on a start that is not a repeat, has a non-null activity, and in which
        // config.start returns without throwing.
        boolean result = false;
        try {
            // Assigned even when the start fails, but isStarted also requires AppConfig.isStarted,
            // so this alone does not count as started.
            if (SmartSensor.config == null) {
                SmartSensor.config = AppConfig.getInstance();
            }

            if (this.isStarted()) {
                SensorUtil.logError(ErrorType.USAGE, LogCategory.ORDER, "YSmartSensor.start() \u306f\u30a2\u30d7\u30ea\u304b\u30891\u5ea6\u3060\u3051\u5b9f\u884c\u3057\u3066\u4e0b\u3055\u3044\u3002");
            }
            else if (activity == null) {
                // パラメータエラー
                logStartActivityMissing();
            }
            else {
                // The config parameter shadows the static field, hence the explicit
                // SmartSensor.config.
                SmartSensor.config.start(activity, config);
                result = true;
            }
        }
        catch (Throwable ex) {
            SensorUtil.logException("YSmartSensor.start", ex);
        }

        return result;
    }

    /**
     * クリックログを送信します。
     * @param sessionId     セッションID
     * @param params        イベント用パラメータ
     * @param clickParams   クリック情報
     * @return ログの送信に成功したらtrueを返します
     */
    boolean logClick(long sessionId, JsonParams params, ClickParams clickParams)
    {
        boolean result;
        if (!isStarted()) {
            logStartRequired("logClick()");
            result = false;
        }
        else {
            // config.log decides the result; clicks carry no links.
            result = config.log(LogType.CLICK, sessionId, params, null, clickParams);
        }
        return result;
    }

    /**
     * 設定した共通パラメータに加えて、イベント用のパラメータなどを引数として指定して、ログを
     * 送信します。
     * @param eventType     イベントタイプ
     * @param sessionId     セッションID
     * @param eventParams   イベント用パラメータ
     * @return ログの送信に成功したらtrueを返します
     */
    boolean logEvent2(String eventType, long sessionId, JsonParams eventParams)
    {
        boolean result = false;
        if (!isStarted()) {
            logStartRequired("logEvent()");
        }
        else if (eventType == null) {
            logMissingParam("logEvent()", "String name");
        }
        else {
            // A null eventParams is replaced by a new object; a non-null one is modified in place
            // and gains "_E" set to eventType.
            JsonParams params = (eventParams == null ? new JsonParams() : eventParams);
            params.putValidObject("_E", eventType);
            result = config.log(LogType.EVENT, sessionId, params, null, null);
        }
        return result;
    }

    /**
     * リンク要素の配列を出力するための、ログの送信に関するメソッドです。
     * @param pagename      ページ名
     * @param sessionId     セッションID
     * @param params        イベント用パラメータ
     * @param links         リンクのリスト
     * @return ログの送信に成功したらtrueを返します
     */
    boolean logView2(String pagename, long sessionId, JsonParams params, JsonRecordList links)
    {
        boolean result = false;
        if (!isStarted()) {
            logStartRequired("logView()");
        }
        else if (pagename == null) {
            logMissingParam("logView()", "String name");
        }
        else {
            JsonParams allParams = (params == null ? new JsonParams() : params);
            // An empty page name is accepted but adds no "_sn"; only null is rejected.
            if (!pagename.equals("")) {
                allParams.putValidObject("_sn", pagename);
            }
            result = config.log(LogType.LINKVIEWS, sessionId, allParams, links, null);
        }
        return result;
    }

    /**
     * アプリケーションごとに設定出来る拡張パラメータを設定します。
     * @param name データキー名
     * @param value 保存する値
     * @return 設定の結果を返します。
     */
    public boolean setBatchParam2(String name, String value)
    {
        boolean result = false;
        try {
            SensorUtil.logDebug("YSmartSensor\u306e\u30e1\u30bd\u30c3\u30c9 setBatchParam() \u304c\u547c\u3070\u308c\u307e\u3057\u305f");
            if (!isStarted()) {
                logStartRequired("setBatchParam()");
            }
            else {
                // The result comes from AppConfig.setBatchParam; any exception is logged and false
                // is returned.
                result = config.setBatchParam(name, value);
            }
        }
        catch (Exception ex) {
            SensorUtil.logException("YSmartSensor.setBatchParam", ex);
        }
        return result;
    }

    /**
     * <p><b>送信待ちのログがあれば送信を試みます。</b> </p>
     *
     * @return 送信処理の結果を返します。
     */
    public boolean flush2()
    {
        boolean result = false;
        try {
            SensorUtil.logDebug("YSmartSensor\u306e\u30e1\u30bd\u30c3\u30c9 flush() \u304c\u547c\u3070\u308c\u307e\u3057\u305f\u3002");
            if (!isStarted()) {
                logStartRequired("flush()");
            }
            else {
                // The result comes from AppConfig.flush; before start it stays false.
                result = config.flush();
            }
        }
        catch (Throwable ex) {
            SensorUtil.logException("YSmartSensor.flush", ex);
        }

        return result;
    }

    /**
     * true for null or zero length, false otherwise, including strings that hold only whitespace.
     */
    static boolean isEmpty(String str)
    {
        boolean result = false;
        if (str == null || str.length() == 0) {
            result = true;
        }
        return result;
    }

    /**
     * スマートセンサーの初期化ができているかを調べます
     * 
     * @return startメソッドが完了している場合、true。完了していない場合、false。
     */
    public boolean isStarted()
    {
        boolean result = false;

        // Before start2 the static config is null, so this returns false.
        if (config != null) {
            result = config.isStarted();
        }

        return result;
    }

    boolean logEventNow(String subtype, JsonParams params)
    {
        boolean result = false;

        if (!isStarted()) {
            logStartRequired("logEvent()");
        }
        else if (!config.hasAppSpaceId()) {
            logSpaceIdRequired("logEvent()");
        }
        else {
            // Long.valueOf parses the app space id, so it has to be numeric; a non-numeric id
            // throws NumberFormatException to the caller. The parsed value travels as the session
            // id.
            result = logEvent2(subtype, Long.valueOf(config.getAppSpaceId()), params);
        }

        return result;
    }
}
