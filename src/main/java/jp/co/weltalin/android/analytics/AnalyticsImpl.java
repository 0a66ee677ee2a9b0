/*
 * Keeps per-screen retention bit strings for days, weeks and months and sends them with dwell and
 * widget-count events. logAsync hands a session start to SessionManager. logAsyncDwell later reads
 * that session's end time and runs logDwell. logDwell turns the session's __dret, __wret and
 * __mret values into updated "date:bits" strings, saves each in SharedPreferences under a key from
 * buildKey, and sends a yssensanalytics_dwell event through SmartSensor before resetting the
 * session. All asynchronous work goes through one static single-thread executor, so queued tasks
 * run one at a time in the order they were submitted.
 */
package jp.co.weltalin.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class AnalyticsImpl
{
    SmartSensor sensor;
    String spaceId;
    Context context;
    /**
     * Shared SessionManager instance holding the per-screen session data that logAsync writes and
     * logDwell reads and resets.
     */
    static SessionManager helper = SessionManager.getInstance();
    private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    private final String prefName = "yssens_preferences";
    private SharedPreferences prefs;
    /**
     * Install time in seconds, loaded lazily by logDwell. 0 means not loaded yet; if
     * SensorUtil.getInstallTime also returns 0 it stays 0, and the lookup is repeated on every
     * dwell log.
     */
    private long firstLogTime = 0;

    /**
     * Fills the fields only when SmartSensor has started. Otherwise sensor, spaceId, context and
     * prefs stay null, so getPref returns "" and updatePreference only logs an exception. A
     * missing app space id is logged but does not stop the setup.
     */
    AnalyticsImpl()
    {
        if (!SmartSensor.getInstance().isStarted()) {
            Log.e("YSmartSensor", "\u30b9\u30de\u30fc\u30c8\u30bb\u30f3\u30b5\u30fc\u304cstart()\u3055\u308c\u3066\u3044\u306a\u3044\u305f\u3081\u3001Analytics\u95a2\u9023\u306e\u30ed\u30b0\u306f\u9001\u4fe1\u3067\u304d\u307e\u305b\u3093\u3002");
        }
        else {
            if (!SensorUtil.isNotEmpty(AppConfig.getInstance().getAppSpaceId())) {
                Log.e("YSmartSensor", "CONFIG_KEY_APP_SPACEID\u30aa\u30d7\u30b7\u30e7\u30f3\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u305f\u3081\u3001Analytics\u95a2\u9023\u306e\u30ed\u30b0\u306f\u9001\u4fe1\u3067\u304d\u307e\u305b\u3093\u3002");
            }

            this.sensor = SmartSensor.getInstance();
            this.spaceId = AppConfig.getInstance().getAppSpaceId();
            this.context = AppConfig.getInstance().context;

            if (context != null) {
                prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * Returns the stored string for key, or "" when the key is absent or prefs is null; the null
     * case is thrown into the catch so that it is logged rather than raised to the caller.
     */
    String getPref(String key)
    {
        String data = "";

        try {
            if (prefs != null) {
                data = prefs.getString(key, "");
            }
            else {
                throw new Exception("preference instance is null.");
            }
        }
        catch (Exception ex) {
            SensorUtil.logException("YSSensAnalyticsImple.getDataFromPreferences", ex);
        }

        return data;
    }

    void updatePreference(String key, String value)
    {
        try {
            if (prefs != null) {
                // apply() exists from API level 9 and writes asynchronously; older versions fall
                // back to the blocking commit().
                if (Build.VERSION.SDK_INT >= 9) {
                    prefs.edit().putString(key, value).apply();
                }
                else {
                    prefs.edit().putString(key, value).commit();
                }
            }
            else {
                throw new Exception("preference instance is null.");
            }
        }
        catch (Exception ex) {
            SensorUtil.logException("YSSensAnalyticsImple.updatePreferences", ex);
        }
    }

    /**
     * Builds the preference key for one period: the screen name or "app", then "_" and the space
     * id when it is non-empty, then "_" and the type character when SensorUtil.isValidDate accepts
     * it. For example screen "Top", space "55" and type 'w' give "Top_55_w", assuming 'w' is
     * accepted.
     */
    static String buildKey(String screenName, String screenSpaceId, char dateType)
    {
        StringBuilder key = new StringBuilder();

        if (SensorUtil.isNotEmpty(screenName)) key.append(screenName);
        else key.append("app");

        if (SensorUtil.isNotEmpty(screenSpaceId)) key.append("_").append(screenSpaceId);
        if (SensorUtil.isValidDate(dateType)) key.append("_").append(dateType);

        return key.toString();
    }

    /**
     * Same as buildKey without the period suffix, so each key buildKey makes for a screen starts
     * with this prefix.
     */
    static String buildPrefix(String screenName, String screenSpaceId)
    {
        StringBuilder key = new StringBuilder();

        if (SensorUtil.isNotEmpty(screenName)) key.append(screenName);
        else key.append("app");

        if (SensorUtil.isNotEmpty(screenSpaceId)) key.append("_").append(screenSpaceId);

        return key.toString();
    }

    /**
     * Splits the stored "date:bits" buffer and dispatches by type: 'd' and 'w' go to
     * buildDayWeekValue, 'm' goes to buildMonthValue, and any other type gives "". A buffer with
     * no colon is taken as a date with empty bits. A buffer with more than one colon leaves both
     * parts empty.
     */
    String buildPeriodValue(String dateString, String dataBuffer, char dateType)
    {
        String result = "";
        String dataDate = "";
        String dataVal = "";

        if (SensorUtil.isNotEmpty(dataBuffer)) {
            String[] splitted = dataBuffer.split(":", -1);

            if (splitted.length == 2) {
                dataDate = splitted[0];
                dataVal = splitted[1];
            }
            else if (splitted.length == 1) {
                dataDate = splitted[0];
            }
        }

        if (dateType == 'd' || dateType == 'w') result = buildDayWeekValue(dateString, dataDate, dataVal, dateType);
        else if (dateType == 'm') result = buildMonthValue(dateString, dataDate, dataVal);

        return result;
    }

    /**
     * Shifts the month bit string forward by the number of months since the stored month. Months
     * in between get "0", the current month gets a leading "1", and the old bits follow. Returns
     * "" when any of the checks fails.
     */
    String buildMonthValue(String currentDateString, String dataDate, String dataVal)
    {
        String result = "";

        if (SensorUtil.isValidDate(currentDateString, "yyyyMM")
                && SensorUtil.isValidDate(dataDate, "yyyyMM")
                && SensorUtil.isBinaryString(dataVal)
                && currentDateString.length() == 6) {
            // 最終セッション記録日付
            if (SensorUtil.isNotEmpty(dataDate) && dataDate.length() == 6) {
                int lasti = Integer.valueOf(dataDate.substring(0, 4));
                int lastj = Integer.valueOf(dataDate.substring(4, 6));
                int c_i = Integer.valueOf(currentDateString.substring(0, 4));
                int c_j = Integer.valueOf(currentDateString.substring(4, 6));

                // Stored month 02 and current month 05 of the same year give diff 3, so "001" goes
                // before the old bits. Across a year boundary, 11 followed by 01 of the next year
                // gives 12 + (1 - 11) = 2.
                int diff = (c_i - lasti) * 12 + (c_j - lastj);

                // diff分だけ足りないぶんを0で補う
                StringBuilder builder = new StringBuilder(14);
                builder.append(currentDateString).append(":");
                // With diff 0 or negative the loop adds nothing, so the result is the current
                // month, a colon and the old bits unchanged.
                for (short k = 1; k <= diff; k++) {
                    if (k == diff) {
                        builder.append("1");
                    }
                    else {
                        builder.append("0");
                    }
                }
                builder.append(dataVal);

                result = builder.toString();
                // 21 = 6 date characters + ":" + 14 bits, so at most 14 months of history are kept
                // and the oldest bits fall off the end.
                if (result.length() > 21) {
                    // 長すぎた場合は21文字に短縮
                    result = result.substring(0, 21);
                }
            }
            else {
                // Reached when the stored date is empty or not six characters long; the bare month
                // has no colon, so extractValue later turns it into "".
                result = currentDateString;
            }
        }

        return result;
    }

    /**
     * Day and week counterpart of buildMonthValue. The gap is measured in seconds between the two
     * dates at midnight, divided by one day or one week, and the result is capped at LIMIT
     * characters.
     */
    String buildDayWeekValue(String currentDateString, String dataDate, String dataVal, char dateType)
    {
        String result = "";
        // 102 = 8 date characters + ":" + 93 daily bits; the weekly 23 = 8 + 1 + 14 bits.
        final int DAYLIMIT = 102;
        final int WEEKLIMIT = 23;
        final int TRIMSECONDSDAY = 86400;
        final int TRIMSECONDSWEEK = 7 * 86400;
        final int TRIMSECONDS;
        final int LIMIT;
        if (dateType == 'd') {
            LIMIT = DAYLIMIT;
            TRIMSECONDS = TRIMSECONDSDAY;
        }
        else if (dateType == 'w') {
            LIMIT = WEEKLIMIT;
            TRIMSECONDS = TRIMSECONDSWEEK;
        }
        else {
            TRIMSECONDS = 0;
            LIMIT = 0;
        }

        if (SensorUtil.isValidDate(currentDateString, "yyyyMMdd")
                && SensorUtil.isValidDate(dataDate, "yyyyMMdd")
                && SensorUtil.isBinaryString(dataVal)) {
            // 最終セッション記録日付
            if (SensorUtil.isNotEmpty(dataDate)) {

                // Both dates are parsed at 00:00:00 in the default time zone, so diff is a whole
                // number of days in seconds, give or take a daylight-saving hour; parseDate yields
                // 0 for a string it cannot parse.
                Long diff = parseDate(currentDateString + "000000")
                        - parseDate(dataDate + "000000");

                // Also covers the same day or week (diff 0): the bits are kept as they were, so
                // repeated sessions in one period add no new bit.
                if (diff <= 0) {
                    // 最終記録日付がまだ来てない(時系列がおかしい)
                    result = currentDateString + ":" + dataVal;
                }
                else {
                    // Rounding absorbs daylight-saving shifts: a 23-hour day gives 82800 / 86400 ≈
                    // 0.96, which rounds to 1. For weeks, two Mondays 14 days apart give 1209600 /
                    // 604800 = 2, so "01" goes before the old bits.
                    short dayDiff = (short)Math.round((double)diff / TRIMSECONDS); 

                    // diff分だけ足りないぶんを0で補う
                    StringBuilder builder = new StringBuilder(LIMIT);
                    builder.append(currentDateString).append(":");

                    for (short k = 1; k <= dayDiff; k++) {
                        if (k == dayDiff) {
                            builder.append("1");
                        }
                        else {
                            builder.append("0");
                        }
                    }
                    builder.append(dataVal);

                    result = builder.toString();
                    if (result.length() > LIMIT) {
                        // 長すぎた場合はLIMIT文字に短縮
                        result = result.substring(0, LIMIT);
                    }
                }

            }
            else {
                // Empty stored date: only the bare current date is returned, with no colon.
                result = currentDateString;
            }
        }

        return result;
    }

    /**
     * Returns epoch seconds for a 14-character yyyyMMddHHmmss string read in the default time
     * zone, or 0 for empty, wrong-length or unparseable input.
     */
    Long parseDate(String date)
    {
        Long parsedDate = 0L;
        if (SensorUtil.isNotEmpty(date)
                && date.length() == 14) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year.
                format.setLenient(false);
                parsedDate = format.parse(date).getTime() / 1000;
            }
            catch (ParseException e) {
                parsedDate = 0L;
            }
        }

        return parsedDate;
    }

    /**
     * Returns the text after the single colon. It returns "" when the string has no colon or more
     * than one; "date:" also gives "".
     */
    String extractValue(String dataBuffer)
    {
        String value = "";
        String[] splitted = dataBuffer.split(":", -1);

        if (splitted.length == 2) {
            value = splitted[1];
        }

        return value;
    }

    /**
     * Queues one yssensanalytics_bgqueue event carrying the widget id as "__cntid".
     */
    void logWidgetCount(String screenName, int widgetInfoId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("__cntid", Integer.toString(widgetInfoId));
        this.logAsyncWithParams("widget", screenName, params);
    }

    /**
     * Queues one event per id, in array order; an empty array sends nothing.
     */
    void logWidgetCounts(String screenName, int[] widgetInfoIds)
    {
        for (int widgetInfoId : widgetInfoIds) {
            this.logWidgetCount(screenName, widgetInfoId);
        }

    }

    /**
     * Queues SessionManager.setSession for the screen. Because the executor is serial, a later
     * logAsyncDwell for the same screen runs after it.
     */
    void logAsync(final String screenName, final String screenSpaceId)
    {
        // All calls share one single-thread executor, so work from separate calls runs in the
        // order it was submitted.
        ExecutorService executor = serialExecutor;
        Runnable worker = new Runnable() {
            public void run() {
                helper.setSession(screenName, screenSpaceId);
            }
        };
        executor.execute(worker);
    }

    /**
     * Reads the session end time on the worker thread and runs logDwell. Any exception from either
     * call is logged here, and in that case resetSession is not reached.
     */
    void logAsyncDwell(final String screenName, final String screenSpaceId)
    {
        ExecutorService executor = serialExecutor;
        Runnable worker = new Runnable() {
            public void run() {

                try {
                    Long endTime = helper.getEndTime(screenName, screenSpaceId);
                    logDwell(screenName, screenSpaceId, endTime);
                }
                catch (Exception e) {
                    SensorUtil.logException("YSensImplRunnable.run", e);
                }
            }
        };
        executor.execute(worker);
    }

    /**
     * 滞在情報を集計してログを送信し、セッションをリセットします
     */
    void logDwell(String screenName, String screenSpaceId, Long endTime)
    {
        // The puts below modify this map from SessionManager before its entries are copied into
        // the event.
        HashMap<String, String> dataset = helper.getParams(screenName, screenSpaceId);

        String dayStr = "";
        String weekStr = "";
        String monthStr = "";
        String compareString = dataset.get("__dret");
        if (SensorUtil.isNotEmpty(compareString)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // endTime is in seconds, hence the * 1000L for Date.
            dayStr = sdf.format(new Date(endTime * 1000L));
            dayStr = buildPeriodValue(dayStr, compareString, 'd');
        }

        compareString = dataset.get("__wret");
        if (SensorUtil.isNotEmpty(compareString)) {
            // The week is identified by its Monday, formatted as yyyyMMdd.
            weekStr = formatWeek(endTime * 1000L);
            weekStr = buildPeriodValue(weekStr, compareString, 'w');
        }

        compareString = dataset.get("__mret");
        if (SensorUtil.isNotEmpty(compareString)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.getDefault());
            monthStr = sdf.format(new Date(endTime * 1000L));
            monthStr = buildPeriodValue(monthStr, compareString, 'm');
        }

        if (SensorUtil.isNotEmpty(dayStr)) {
            // The event gets only the bits, while the preference stores the full "date:bits"
            // string under the key from buildKey.
            dataset.put("__dret", extractValue(dayStr));
            updatePreference(buildKey(screenName, screenSpaceId, 'd'), dayStr);
        }
        if (SensorUtil.isNotEmpty(weekStr)) {
            dataset.put("__wret", extractValue(weekStr));
            updatePreference(buildKey(screenName, screenSpaceId, 'w'), weekStr);
        }
        if (SensorUtil.isNotEmpty(monthStr)) {
            dataset.put("__mret", extractValue(monthStr));
            updatePreference(buildKey(screenName, screenSpaceId, 'm'), monthStr);
        }

        // Loads the install time lazily; firstLogTime holds seconds, as the * 1000L below shows.
        if (getFirstLogTime().longValue() == 0) {
            setFirstLogTime(SensorUtil.getInstallTime(context));
        }
        if (getFirstLogTime().longValue() != 0) {
            String value = "";
            value = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(getFirstLogTime().longValue() * 1000L));
            dataset.put("__fdt", value);
        }

        JsonParams params = new JsonParams();
        for (Map.Entry<String, String> entry : dataset.entrySet()) {
            params.putValidObject(entry.getKey(), entry.getValue());
        }

        String makedb = getPref("makedb");
        String makedbParam = "__mkdb";
        // __mkdb is added only when the stored makedb value is exactly "1".
        if (makedb.equals("1")) {
            params.putValidObject(makedbParam, "1");
        }

        // The boolean results of the send and the flush are ignored, and the session is reset
        // either way.
        sensor.logEventNow("yssensanalytics_dwell", params);
        sensor.flush2();

        helper.resetSession(screenName, screenSpaceId);
    }


    /**
     * Copies params into a JsonParams on the worker thread and sends them as a
     * yssensanalytics_bgqueue event followed by a flush. The map is read only when the task runs,
     * so changes made to it before then are included.
     */
    void logAsyncWithParams(final String screenName, final String screenSpaceId, final HashMap<String, String> params)
    {
        ExecutorService executor = serialExecutor;
        Runnable worker = new Runnable() {
            public void run() {

                try
                {

                    JsonParams jsonParams = new JsonParams();

                    for (Map.Entry<String, String> param : params.entrySet())
                    {
                        jsonParams.putValidObject(param.getKey(), param.getValue());
                    }

                    sensor.logEventNow("yssensanalytics_bgqueue", jsonParams);
                    sensor.flush2();

                }
                catch (Exception e)
                {
                    SensorUtil.logException("YSensImplRunnable.run", e);
                }
            }
        };

        executor.execute(worker);

    }

    void setFirstLogTime(Long firstLogTime)
    {
        this.firstLogTime = firstLogTime;
    }

    Long getFirstLogTime()
    {
        return firstLogTime;
    }

    /**
     * Moves the millisecond time to the Monday of its Monday-first week in the default calendar
     * and formats that day as yyyyMMdd; a Sunday maps to the Monday six days earlier.
     */
    String formatWeek(Long current)
    {
        String dateStr = "";
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTimeInMillis(current); // ミリ秒系を指定
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        dateStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(cal.getTime().getTime());

        return dateStr;
    }
}
