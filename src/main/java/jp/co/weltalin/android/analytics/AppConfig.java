/*
 * Keeps the analytics settings, a stored install identifier and the beacon queue in one shared
 * instance. start() stores the application context, takes the sender and session instances, loads
 * or creates the identifier, applies a Properties configuration, then builds the queue on a
 * background thread through StartTask. log() adds network and orientation parameters to each
 * record and either buffers it or, while no usable queue exists, passes it straight to the sender.
 * flush() pulls a batch through flushBeacons, guarded by the sender's static sending flag, so a
 * second flush while a batch is pending only warns.
 */
package jp.co.weltalin.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

class AppConfig {

    protected static AppConfig instance = null;

    /**
     * Set true only as the last step of start; volatile so isStarted on another thread sees the
     * write.
     */
    private volatile boolean initialized = false;

    // 送信担当
    private YqlLogSender sender = null;
    private SensObservable observable = null;

    protected SessionManager sessionManager = null;

    // アプリの設定値
    private String appName = ""; // アプリ名
    private String appVersion = ""; // アプリバージョン
    private String spaceId = ""; // SpaceId
    private String customUserAgent = ""; // 任意の UserAgent
    /**
     * Seconds between flushes; setFlushFrequency accepts only values from minFlushFrequency to
     * maxFlushFrequency inclusive, here 0 to 40, and 0 makes shouldSendNow true.
     */
    private long flushFrequency = 20;
    private long minFlushFrequency = 0;
    private long maxFlushFrequency = 40;
    private long flushFrequencyLimit = 60;
    /**
     * Row cap handed to whichever buffer initQueue builds; there is no range check here, and
     * SqliteEventBuffer clamps it to 5..256.
     */
    private Integer maxDatabaseBufferRows = 256;
    private Integer batchSize = 10240;
    private Integer compression = -1;
    private boolean secureTransport = true;
    private String serverEnv = "production";
    private boolean yqlDebug = false;
    private boolean consoleLog = false;
    private boolean logReport = false;
    long installTime = 0;
    /**
     * Epoch seconds of the latest hand-off to the sender; log, flushBeacons and start write it,
     * possibly from different threads, hence volatile.
     */
    private volatile long lastSendTime = 0;

    // Context
    protected Context context = null;

    // キュー
    private BeaconQueue queue = null;

    // Runs SendTask for flush() calls made on the main thread
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    // AUID
    private String auid = "";

    protected AppConfig() {

    }

    /**
     * Asks the queue's sendBatch to fill a JSON array and the matching row indices, passing
     * batchSize as the limit. An empty batch clears the sending flag that flush raised, since
     * nothing goes to the sender; otherwise the flag stays raised, records and indices go to the
     * sender together and lastSendTime moves to now. The queue must be non-null; flush checks that
     * before calling.
     */
    final void flushBeacons() {
        JSONArray array = new JSONArray();
        ArrayList<Integer> indices = new ArrayList<Integer>();
        queue.sendBatch(array, indices, batchSize);
        if(!hasRecords(array)) {
            YqlLogSender.setSending(false);
        } else {
            sender.queueLogs(array, indices);
            lastSendTime = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Returns the active network's type name, such as WIFI or MOBILE, or an empty string when
     * offline, without the permission, without a connectivity service or active network, or when
     * anything throws.
     */
    private String getNetworkTypeName() {
        String t = "";

        try {
            if (isNetworkAvailable()) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    if ((-1 == Integer.valueOf(pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName())))) {
                        SensorUtil.logErrorMessage("ACCESS_NETWORK_STATE が許可されていません");
                    } else {
                        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivity != null) {
                            NetworkInfo info = connectivity.getActiveNetworkInfo();
                            if (info != null) {
                                t = info.getTypeName();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
            t = "";
        }
        return t;
    }

    /**
     * Synchronized on the class so two threads racing on the first call still share one instance;
     * it is never reset.
     */
    static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * A null Properties skips every setter, so appName and appVersion stay empty instead of
     * falling back to package values. All setters share one try, so a value that fails to parse,
     * such as a non-numeric row cap in the first setter, aborts the rest and every later key keeps
     * its default.
     */
    private void applyConfig(Properties data) {
        if (data != null) {
            try {
                setMaxDatabaseBufferRows(data.get("CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS"));
                setFlushFrequency(data.get("CONFIG_KEY_FLUSH_FREQUENCY_SECONDS"));
                setConsoleLog(data.get("CONFIG_KEY_CONSOLE_LOG"));
                setAppName(data.get("CONFIG_KEY_APP_NAME"));
                setAppVersion(data.get("CONFIG_KEY_APP_VERSION"));
                setSpaceId(data.get("CONFIG_KEY_APP_SPACEID"));
                setCustomUserAgent(data.get("CONFIG_KEY_CUSTOMUSERAGENT"));
                setCompression(data.get("CONFIG_KEY_COMPRESSION"));
                setServerEnv(data.get("CONFIG_KEY_YQL_SERVER_PRODUCTION"));
                setSecureTransport(data.get("CONFIG_KEY_SECURE_TRANSPORT"));
                setYqlDebug(data.get("CONFIG_KEY_YQL_DEBUG"));
                setLogReport(data.get("CONFIG_KEY_LOG_REPORT"));
            } catch (Exception e) {
                SensorUtil.logException("YSSensPrivate.setSDKConfigs", e);
            }
        }
    }

    /**
     * A missing key falls back to the package name from context.
     */
    private String setAppName(Object data) {
        if (data != null) {
            appName = data.toString();
        } else {
            appName = context.getPackageName();
        }
        return appName;
    }

    /**
     * A missing key falls back to the installed versionCode as text, e.g. versionCode 12 gives
     * "12"; if the package lookup throws, the version becomes empty.
     */
    private String setAppVersion(Object data) {
        if (data != null) {
            appVersion = data.toString();
        } else {
            try {
                appVersion = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (Exception e) {
                SensorUtil.logException("YSSensPrivate.setConfigAppVersion", e);
                appVersion = "";
            }
        }
        return appVersion;
    }

    private String setSpaceId(Object data) {
        if (data != null) {
            spaceId = data.toString();
        }
        return spaceId;
    }

    private String setCustomUserAgent(Object data) {
        if (data != null) {
            customUserAgent = data.toString();
        }
        return customUserAgent;
    }

    /**
     * Only the two named Deflater levels survive: "9" gives BEST_COMPRESSION and "1" BEST_SPEED,
     * while "5", any other integer or a missing key gives DEFAULT_COMPRESSION (-1). Non-numeric
     * text throws NumberFormatException out to applyConfig.
     */
    private Integer setCompression(Object data) {
        if (data != null) {
            Integer i = Integer.valueOf(data.toString());
            if (i == Deflater.BEST_COMPRESSION) {
                compression = Deflater.BEST_COMPRESSION;
            } else if (i == Deflater.BEST_SPEED) {
                compression = Deflater.BEST_SPEED;
            } else {
                compression = Deflater.DEFAULT_COMPRESSION;
            }
        } else {
            compression = Deflater.DEFAULT_COMPRESSION;
        }
        return compression;
    }

    /**
     * The sender is told the environment even when the key is missing, so it receives the current
     * value, "production" by default.
     */
    private String setServerEnv(Object data) {
        if (data != null) {
            serverEnv = data.toString();
        }
        sender.setServerEnv(serverEnv);
        return serverEnv;
    }

    /**
     * An out-of-range value is ignored without a message: "60" leaves the previous 20, while "0"
     * is accepted and switches to immediate sending via shouldSendNow.
     */
    private long setFlushFrequency(Object data) {
        if (data != null) {
            long freq = Long.valueOf(data.toString());
            if (minFlushFrequency <= freq && freq <= maxFlushFrequency) {
                flushFrequency = freq;
            }
        }
        return flushFrequency;
    }

    /**
     * Any integer is stored as given, negatives included; SqliteEventBuffer, for example, turns
     * 1000 into 256.
     */
    private long setMaxDatabaseBufferRows(Object data) {
        if (data != null) {
            maxDatabaseBufferRows = Integer.valueOf(data.toString());
        }
        return maxDatabaseBufferRows;
    }

    /**
     * Only the text "1" switches this on; any other value leaves the previous setting, so a later
     * call cannot switch it off. setLogReport and setConsoleLog follow the same rule.
     */
    private boolean setYqlDebug(Object data) {
        if (data != null && data.toString().equals("1")) {
            yqlDebug = true;
        }
        return yqlDebug;
    }

    private boolean setLogReport(Object data) {
        if (data != null && data.toString().equals("1")) {
            logReport = true;
        }
        return logReport;
    }

    /**
     * Adds _ol as on or off, _ct with the network type only when online and the name is non-empty,
     * and _do with getOrientation's code.
     */
    void addCommonParams(JsonParams params) {
        boolean bNetwork = isNetworkAvailable();
        params.putString("_ol", bNetwork ? "on" : "off");
        if (bNetwork) {
            String networkType = getNetworkTypeName();
            if (networkType != null && !networkType.equals("")) {
                params.putString("_ct", networkType);
            }
        }
        params.putString("_do", getOrientation());
    }

    protected void notifyChanged(JSONObject batchparams) {
        if (observable != null) {
            observable.notifyChanged(batchparams);
        }
    }

    /**
     * Order matters. The application context must be set before generateAuid and applyConfig read
     * it, and the sender before applyConfig. The queue is built on a background thread, so
     * log sends directly until initQueue finishes.
     */
    synchronized boolean start(Context context, Properties config) {
        this.context = context.getApplicationContext();
        sender = YqlLogSender.getInstance();
        auid = generateAuid();
        sessionManager = SessionManager.getInstance();
        applyConfig(config);

        // A fresh single-thread executor runs StartTask; until its initQueue assigns the queue,
        // flush returns false.
        Executors.newSingleThreadExecutor().execute(new StartTask(this));
        lastSendTime = System.currentTimeMillis() / 1000;
        observable = new SensObservable();
        initialized = true;
        return true;
    }

    protected boolean setConsoleLog(Object data) {
        if (data != null && data.toString().equals("1")) {
            consoleLog = true;
        }
        return consoleLog;
    }

    /**
     * Forwards straight to the sender, which is only assigned in start, so calling this earlier
     * throws NullPointerException.
     */
    boolean setBatchParam(String key, String value) {
        return sender.putBatchParam(key, value);
    }

    /**
     * Returns true once the record is buffered or handed to the sender, false if building or
     * sending it throws. A null params is replaced with an empty one so the common parameters can
     * still be added.
     */
    boolean log(LogType logType, long rawSpaceId, JsonParams params, JsonRecordList foresightRecords, ClickParams clientParams) {
        try {
            if (params == null) params = new JsonParams();
            addCommonParams(params);
            BeaconRecord bcon = new BeaconRecord();
            bcon.initialize(logType, rawSpaceId, params, foresightRecords, clientParams);

            // queue.isSending reports whether the buffer is usable, e.g. whether the SQLite
            // buffer's database is open; an unusable buffer means records go out one at a time.
            if (queue == null || !queue.isSending()) {
                // キューが無い、または利用できない状態
                JSONArray array = new JSONArray();
                array.put(bcon.toJson());
                sender.queueLogs(array, null);
                lastSendTime = System.currentTimeMillis() / 1000;
                SensorUtil.logDebug("新規ログ即時送信（バッファリングエラー） : " + bcon.toJson().toString());
            } else {
                // キューが正常に動作している状態
                queue.enqueue(bcon);
                SensorUtil.logDebug("新規ログ登録 : " + bcon.toJson().toString());
            }
            return true;
        } catch (Exception e) {
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
            return false;
        }
    }

    boolean hasRecords(JSONArray array) {
        return array != null && array.length() != 0;
    }

    long getInstallTime() { return installTime; }

    /**
     * Unlike the other flags this is reset on every call: null or "1" gives true, any other text
     * such as "0" gives false.
     */
    protected boolean setSecureTransport(Object data) {
        if (data != null && !data.toString().equals("1")) {
            secureTransport = false;
        } else {
            secureTransport = true;
        }
        return secureTransport;
    }
    boolean isStarted() {
        return initialized;
    }

    /**
     * Prefers the SQLite buffer and falls back to the in-memory one when the database is not open;
     * returns false only when neither is usable, leaving queue null so log sends directly.
     */
    boolean initQueue() {
        queue = new SqliteEventBuffer(maxDatabaseBufferRows);
        if (queue.isSending()) {
            return true;
        }
        return initMemoryQueue();
    }

    /**
     * Also reached from SqliteEventBuffer.stop after a database error, replacing the SQLite buffer
     * while the app runs.
     */
    boolean initMemoryQueue() {
        queue = new InMemoryEventBuffer(maxDatabaseBufferRows);
        if (queue.isSending()) {
            return true;
        }
        queue = null;
        return false;
    }

    void clearQueue() {
        queue = null;
    }

    /**
     * Returns false when offline, without a queue or on an exception; otherwise true, even when
     * the batch turns out empty or another batch is still pending. Synchronized, so two flush
     * calls cannot both see the flag lowered.
     */
    synchronized boolean flush() {
        try {
            if (!isNetworkAvailable() || queue == null) {
                return false;
            }
            final boolean sending = YqlLogSender.isSending(); // sending => 直前のデータもまだ送信キューや送信バッファに残っている
            if (!sending) {
                // The flag goes up before the work is dispatched, so a flush arriving while
                // SendTask is still waiting on the executor only warns.
                YqlLogSender.setSending(true);
                // On the main thread the database read runs on a shared single-thread executor.
                // Elsewhere it runs inline.
                if(Looper.myLooper() == Looper.getMainLooper()) {
                    // Exceptions inside SendTask never reach this catch, which is why SendTask
                    // lowers the flag itself.
                    sendExecutor.execute(new SendTask(this));
                } else {
                    flushBeacons();
                }
            } else {
                SensorUtil.logWarning("送信中です");
            }
            return true;
        } catch (Throwable e) {
            YqlLogSender.setSending(false); // 送信中フラグをオフに戻す
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
            return false;
        }
    }

    boolean hasAppSpaceId() {
        return SensorUtil.isNotEmpty(getAppSpaceId());
    }

    long getLastSendTime() {
        return lastSendTime;
    }

    /**
     * Maps the configuration orientation to "0" for portrait, "1" for landscape and "9" for
     * undefined or any other value; "9" is also returned if reading resources throws.
     */
    protected String getOrientation() {
        String orientation = "9";
        try {
            switch (Integer.valueOf(context.getResources().getConfiguration().orientation)) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = "0";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = "1";
                break;
            case Configuration.ORIENTATION_UNDEFINED:
            default:
                orientation = "9";
            }
        } catch (Exception e) {
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
        }
        return orientation;
    }

    // getter
    long getFlushFrequency() {
        return flushFrequency;
    }
    long getFlushFrequencyLimit() {
        return flushFrequencyLimit;
    }
    /**
     * A flush frequency of 0 asks for every record to be sent as soon as it is queued.
     */
    boolean shouldSendNow() {
        return flushFrequency == 0;
    }
    boolean hasContext() {
        return context != null;
    }
    /**
     * No analytics provider key is configured by the app, so none is set.
     */
    String getProviderKey() {
        return null;
    }
    Integer getCompression() {
        return compression;
    }
    String getYqlDebugString() {
        return yqlDebug ? "true" : "false";
    }
    boolean isSecureTransport() {
        return secureTransport;
    }
    boolean isDebug() {
        return consoleLog;
    }
    boolean isEnabled() {
        return logReport;
    }
    String getEnvironment() {
        return serverEnv;
    }
    String getAppName() {
        return appName;
    }
    String getAppVersion() {
        return appVersion;
    }
    String getAppSpaceId() {
        return spaceId;
    }
    String getCustomUserAgent() {
        return customUserAgent;
    }
    Object getQueue() {
        return queue;
    }

    /**
     * True only when the network-state permission is granted and the active network reports
     * connected; anything missing or any exception gives false.
     */
    protected boolean isNetworkAvailable() {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return false;
            }
            if ((-1 == Integer.valueOf(pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName())))) {
                SensorUtil.logErrorMessage("ACCESS_NETWORK_STATE が許可されていません");
                return false;
            }
            ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
            return false;
        }

        return false;
    }

    /**
     * Returns the in-memory identifier when non-empty, otherwise the value saved in private
     * preferences, which is null when never written and empty when reading throws.
     */
    String getStoredAuid() {
        String storedAuid = auid;
        if (!SensorUtil.isNotEmpty(auid)) {
            try {
                SharedPreferences settings = context.getSharedPreferences("yssens_preferences", Context.MODE_PRIVATE);
                storedAuid = settings.getString("yssens_auid", null);
            } catch(Exception e) {
                SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
                storedAuid = "";
            }
        }
        return storedAuid;
    }

    /**
     * Reuses a stored identifier, or creates a random UUID, falling back to the current
     * milliseconds as text, and saves it so later starts read the same value.
     */
    String generateAuid() {
        String newAuid = getStoredAuid();
        if (!SensorUtil.isNotEmpty(newAuid)) {
            try {
                newAuid = UUID.randomUUID().toString();
            } catch (Exception e) {
                newAuid = Long.toString(System.currentTimeMillis());
            }
            try {
                SharedPreferences settings = context.getSharedPreferences("yssens_preferences", Context.MODE_PRIVATE);
                // apply, available from API level 9, writes asynchronously; older devices use the
                // blocking commit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    settings.edit().putString("yssens_auid", newAuid).apply();
                } else {
                    settings.edit().putString("yssens_auid", newAuid).commit();
                }
            } catch (Exception e) {
                // If saving fails, an empty identifier is returned instead of the unsaved one, and
                // a later call generates a new value.
                newAuid = "";
                SensorUtil.logException("YSSensPrivate.genAuid", e);
            }
        }
        return newAuid;
    }
}
