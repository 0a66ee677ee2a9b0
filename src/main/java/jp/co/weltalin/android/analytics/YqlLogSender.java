/*
 * Sends batches of analytics logs to a query endpoint and deletes them from the local queue once
 * the server accepts them. queueLogs hands a batch to a thread pool, where the worker runs
 * sendAndRemove. sendAndRemove calls sendLogs, which merges the logs with shared device
 * parameters, gzips and encodes the body, embeds it in a query and POSTs it. sendAndRemove then
 * removes the sent ids and clears the static sending flag. The HTTP client is built once, lazily,
 * and reused; the shared batch parameters are guarded by batchLock.
 */
package jp.co.weltalin.android.analytics;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// package visible
class YqlLogSender {

  /**
   * Created lazily by getInstance. The public constructor can still make separate instances, and
   * all of them share the static state, such as the host and the batch parameters.
   */
  protected static YqlLogSender instance = null;

  private AppConfig config = null;
  private DefaultHttpClient httpClient = null;
  private SchemeRegistry schemeRegistry = null;
  private boolean httpReady = false;
  /**
   * Two core threads and a maximum of four, with an unbounded queue. A LinkedBlockingQueue without
   * a capacity never reports full, so the pool stays at its two core threads and extra batches
   * wait in order.
   */
  private ThreadPoolExecutor executor = null;
  private LinkedBlockingQueue<Runnable> taskQueue = null;
  AdvertisingIdFetcher adInfo;

  /**
   * Device and app parameters attached to every request as "bp". The map is static, so every
   * instance and thread shares one copy; initBatchParams creates it lazily, and it is read or
   * changed only under batchLock.
   */
  private static JSONObject batchParams = null;
  private static final Object batchLock = new Object();
  /**
   * Read and written only through sendingLock. This class only clears it: after sendAndRemove
   * finishes, or when queueLogs cannot schedule a task.
   */
  private static volatile boolean sending = false;
  private static final Object sendingLock = new Object();

  private static final String sdkVersion = SmartSensor.getVersion();
  /**
   * Static and replaced by setServerEnv, so a change affects every URL built afterwards by any
   * instance.
   */
  private static String yqlHost = "logql.example";

  static YqlLogSender getInstance() {
    if (instance == null) {
      instance = new YqlLogSender();
    }
    return instance;
  }

  public YqlLogSender() {
    try {
      config = AppConfig.getInstance();
      taskQueue = new LinkedBlockingQueue<Runnable>();
      executor = new ThreadPoolExecutor(2, 4, 90, TimeUnit.SECONDS, taskQueue);
    } catch (Exception ex) {
      SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
    }
  }

  protected static void setSending(boolean sendingState) {
    synchronized (sendingLock) {
      sending = sendingState;
    }
  }

  protected static boolean isSending() {
    synchronized (sendingLock) {
      return sending;
    }
  }

  /**
   * Copies the advertising id and the limit-ad-tracking flag from adInfo into the shared
   * parameters. Both are written only when the id is non-empty and the flag is known; otherwise
   * the values from an earlier send stay in place.
   */
  private void addAdvertisingParams() {
    if (batchParams == null) initBatchParams();
    synchronized (batchLock) {
      try {
        if (adInfo != null) {
          String advertisingId = adInfo.getAdvertisingId();
          Boolean isLat = adInfo.getLimitAdTracking();
          if (SensorUtil.isNotEmpty(advertisingId) && isLat != null) {
            batchParams.put("_diaidu", advertisingId);
            batchParams.put("_diaidoo", DeviceInfo.formatBoolean(isLat));
          }
        }
      } catch (Exception ex) {
        SensorUtil.logErrorMessage("batch params 作成失敗(GooglePlayService AdvertisingID)（ログの送信処理は継続されます）");
        SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
      }
    }
  }

  /**
   * Builds the pooled client once. The method is synchronized and checks httpReady, so when
   * several senders arrive here at the same time, only the first one builds the client.
   */
  private synchronized void initHttpClient() {
    if (!httpReady) {
      // HttpParamsクラス (ソケット・バッファサイズ、ソケット・タイムアウト、接続タイムアウトなどを設定)
      HttpParams params = new BasicHttpParams();

      // HttpVersion を設定
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

      // HttpConnectionParams を使用して、接続パラメータをセット
      // 使用ソケットバッファサイズ
      HttpConnectionParams.setSocketBufferSize(params, 8192 * 2);

      // ソケット・タイムアウト
      HttpConnectionParams.setSoTimeout(params, 1000 * 10);

      // 接続タイムアウト
      HttpConnectionParams.setConnectionTimeout(params, 1000 * 10);

      // Turning off Expect: 100-continue makes the form body go out with the headers instead of
      // waiting for an interim server response.
      params.setBooleanParameter("http.protocol.expect-continue", false);

      // HTTPの scheme, port を登録 (HTTP と その ポート:80, HTTPS と その ポート:443)
      schemeRegistry = new SchemeRegistry();
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      // The strict verifier rejects certificates whose names do not match the request host, and it
      // lets a wildcard cover only one subdomain level.
      X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
      SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
      sf.setHostnameVerifier(hostnameVerifier);
      schemeRegistry.register(new Scheme("https", sf, 443));

      // ThreadSafeClientConnManager クラスを使用すると、
      // 複数のスレッド (マルチスレッド) からの同一のコネクションへのアクセスがサポートされる
      ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);

      // DefaultHttpClient クラス
      httpClient = new DefaultHttpClient(conMgr, params);

      httpReady = true;
    }
  }

  Integer toStatusCode(HttpResponse res) {
    return res.getStatusLine().getStatusCode();
  }

  /**
   * The encoded argument is the compression flag from compress, "1" or "0", which tells the server
   * whether the payload must be decompressed. The same debug string fills both debug and
   * diagnostics. For example, with secure transport, flag "1" and package com.app, the URL uses
   * https and ends in yhlCompressed=1&yhlURLEncoded=0&yhlClient=app&yhlVer=2&aid=com.app.
   */
  String buildUrl(String encoded) {
    StringBuilder urlBuilder = new StringBuilder(256);

    if (config.isSecureTransport()) {
      urlBuilder.append("https://");
    } else {
      urlBuilder.append("http://");
    }
    urlBuilder.append(yqlHost);
    urlBuilder.append("/v1/public/yql");

    urlBuilder.append("?format=json");

    urlBuilder.append("&debug=");
    urlBuilder.append(config.getYqlDebugString());

    urlBuilder.append("&diagnostics=");
    urlBuilder.append(config.getYqlDebugString());

    urlBuilder.append("&yhlCompressed=");
    urlBuilder.append(encoded);

    urlBuilder.append("&yhlURLEncoded=");
    urlBuilder.append("0");

    urlBuilder.append("&yhlClient=");
    urlBuilder.append("app");

    // 送信するデータ形式バージョンを指定
    urlBuilder.append("&yhlVer=");
    urlBuilder.append("2");
    if (config.context != null) {
      urlBuilder.append("&aid=" + config.context.getPackageName());
    }
    return urlBuilder.toString();
  }

  /**
   * Adds one key/value pair to the shared parameters when both are non-empty and pass DeviceInfo's
   * checks. Returns false when the pair is rejected or the put throws. A later initBatchParams
   * rebuilds the map and drops keys added here.
   */
  boolean putBatchParam(String key, String value) {
    if (SensorUtil.isNotEmpty(key) && SensorUtil.isNotEmpty(value) && DeviceInfo.isValidKey(key) && DeviceInfo.isValidValue(value)) {
      if (batchParams == null) initBatchParams();

      try {
        synchronized (batchLock) {
          batchParams.put(key, value);
        }
        return true;
      } catch (Exception ex) {
        SensorUtil.logErrorMessage("batch params 作成失敗（ログの送信処理は継続されます）");
        SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
      }
    }
    return false;
  };


  // YQLにログを送る実処理
  protected boolean sendLogs(JSONArray logs) {
    // Stays false unless an HTTP response arrives with an accepted status. Every exception path
    // leaves it false, so the logs are kept.
    boolean success = false;
    try {
      String seqNum = Long.toString(System.currentTimeMillis());
      SensorUtil.logDebug("ログ送信処理実行開始 " + seqNum);
      SensorUtil.logDebug("送信ログ数: " + Integer.toString(logs.length()));

      // 初回のみ HttpClient, Connection Pool などの初期化処理
      if (!httpReady) {
        initHttpClient();
      }

      // 広告ID APIで広告ID取得
      adInfo = new AdvertisingIdFetcher();
      adInfo.fetchAdvertisingId();
      addAdvertisingParams();

      // JSONデータ圧縮
      JSONObject body = new JSONObject();
      try {
        body.put("r", logs);
        synchronized (batchLock) {
          // Copies the shared parameters under the lock by round-tripping them through text.
          // Changes that other threads make afterwards therefore do not alter this body.
          body.put("bp", new JSONObject(batchParams.toString()));
        }
      } catch (Exception ex) {
        SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
      }

      // encoded[0] is the encoded gzip body, or the raw JSON text when compression failed.
      // encoded[1] is the matching flag, "1" or "0".
      String[] encoded = compress(body.toString(), config.getCompression());

      StringBuilder queryBuilder = new StringBuilder();
      // The payload goes inside single quotes in a query that is sent as form field q; the URL
      // carries only the flag.
      queryBuilder.append("SELECT * FROM s WHERE a = '").append(encoded[0]).append("'");
      SensorUtil.logDebug("送信ログクエリ: " + queryBuilder.toString());

      // 送信先URLを決定
      String url = buildUrl(encoded[1]);
      SensorUtil.logDebug("送信先URL: " + url);

      HttpPost post = new HttpPost(url);
      post.setHeader("Content-Type", "application/x-www-form-urlencoded");
      String userAgent = SensorUtil.getUserAgent();
      if (userAgent != null) {
        post.setHeader("User-Agent", userAgent);
      }

      // Cookie情報
      List<String> cookieList = new ArrayList<String>();
      // Cookies from SensorUtil are joined as name=value pairs separated by ';'. The header is set
      // only when at least one cookie exists.
      for (Map.Entry<String, String> v : SensorUtil.getCookieMap().entrySet()) {
        cookieList.add(v.getKey() + "=" + v.getValue());
      }
      if (cookieList.size() > 0) {
        post.setHeader("Cookie", SensorUtil.join(cookieList, ';'));
      }

      // 送信ヘッダ値
      String allHeader = "";
      for (Header hd : post.getAllHeaders()) {
        allHeader += hd.toString() + "\n";
      }
      SensorUtil.logDebug("送信ヘッダ: " + allHeader);

      // YQLとHTTP(HTTPS)通信
      // 応答データ用の JSONObject
      JSONObject res = new JSONObject();
      List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(3);
      // 必須パラメータ q
      parameters.add(new BasicNameValuePair("q", queryBuilder.toString()));
      // UrlEncodedFormEntity percent-encodes q as UTF-8, matching the form Content-Type set above.
      post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
      HttpResponse httpRes = httpClient.execute(post);
      Integer status = toStatusCode(httpRes);
      String resp = EntityUtils.toString(httpRes.getEntity(), "UTF-8");
      // The status decides whether sendAndRemove deletes the logs. A 5xx keeps them for a later
      // send. A 4xx counts as success, so a rejected batch is dropped rather than resent. A 200
      // succeeds. Any other code, such as 204 or 302, keeps the logs. For example, a 404 yields
      // true and the batch is deleted.
      if (status >= 500) {
        SensorUtil.logErrorMessage("サーバーでエラーが発生しました");
        success = false;
      } else if (status >= 400) {
        SensorUtil.logErrorMessage("リクエストが不正です");
        success = true;  // リトライはしない
      } else if (status == 200) {
        success = true;
      } else {
        SensorUtil.logErrorMessage("リクエストに失敗しました");
        success = false;
      }
      SensorUtil.logDebug("HTTPレスポンスステータス : " + Integer.toString(status));
      SensorUtil.logDebug("HTTPレスポンス内容 : " + resp);
      res.put("status", Integer.toString(status));
      res.put("response", resp);
      SensorUtil.logDebug("ログを送信したのでコールバックを行います");
      // The callback receives the status and body of every HTTP response, error statuses included.
      // It is not called when an exception ends the send.
      config.notifyChanged(res);

    } catch (UnknownHostException ex) {
      // UnknownHostException, UnsupportedEncodingException, ClientProtocolException and
      // SSLException are subclasses of IOException, so they must be caught before it. Each branch
      // only logs and leaves the result false.
      SensorUtil.logErrorMessage("YQLへのデータ送信に失敗しました。存在しないサーバーを指定しています。");
      SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
    } catch (UnsupportedEncodingException ex) {
      SensorUtil.logErrorMessage("YQLへのデータ送信に失敗しました。サポートしていないエンコーディングが指定されました。");
      SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
    } catch (ClientProtocolException ex) {
      SensorUtil.logErrorMessage("YQLへのデータ送信に失敗しました。通信でエラーが発生しました。");
      SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
    } catch (SSLException ex) {
      SensorUtil.logErrorMessage("YQLへのデータ送信に失敗しました。SSL証明書が不正です。");
      SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
    } catch (IOException ex) {
      SensorUtil.logErrorMessage("YQLへのデータ送信に失敗しました");
      SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
    } catch (JSONException ex) {
      SensorUtil.logErrorMessage("YQLへのデータ送信に失敗しました");
      SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
    } catch (Exception ex) {
      SensorUtil.logErrorMessage("YQLへのデータ送信に失敗しました");
      SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
    }
    return success;
  }

  // キューにログ送信タスクを登録する
  // ログの削除はタスク内で行われる
  boolean queueLogs(JSONArray logs, ArrayList<Integer> ids) {
    // Hands the batch to the pool and returns at once; sending and deletion happen on a worker
    // thread. It returns true even when execute throws, and in that case it clears the sending
    // flag.
    try {
      // ログ送信処理をキューに追加
      executor.execute(new LogSendTask(this, logs, ids));
    } catch (Throwable t) {
      SensorUtil.logErrorMessage("ログ送信出来ませんでした");
      setSending(false);
    }
    return true;
  }

  // 圧縮処理
  String[] compress(String s, int level) {
    // Gzips the UTF-8 bytes at the given level and encodes them to text with
    // SensorUtil.encodeBytes, returning {payload, flag}. On any failure, including a level the
    // deflater rejects, the payload is the unchanged input and the flag is "0".
    boolean is_compressed = false;
    try {
      byte[] utf8bytes = s.getBytes("UTF-8");

      SensorUtil.logDebug("ログ圧縮レベル: " + Integer.toString(level));

      // 下記コードが失敗した場合is_compressedはfalse
      ByteArrayOutputStream buf = new ByteArrayOutputStream(utf8bytes.length);
      // Closing the gzip stream finishes the deflater and writes the trailer, so toByteArray must
      // come after close or the data would be incomplete.
      GZIPOutputStream zip = new LevelGzipOutputStream(this, buf, level);
      zip.write(utf8bytes);
      zip.close();
      buf.close();

      String bytes = SensorUtil.encodeBytes(buf.toByteArray());

      is_compressed = true;
      SensorUtil.logDebug("圧縮前送信内容: " + s);
      SensorUtil.logDebug("圧縮後送信内容: " + bytes);
      s = bytes;
    } catch (Exception ex) {
      SensorUtil.logErrorMessage("ログの圧縮に失敗しました");
      SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
      is_compressed = false;
    }
    String flag = "0";
    if (is_compressed) {
      flag = "1";
    }
    return new String[] {s, flag};
  }

  // YQLに渡すbatch parameter用のJSON
  synchronized void initBatchParams() {
    // Rebuilds the map from scratch, which discards keys added earlier by putBatchParam or the
    // advertising step. It holds both the instance monitor and batchLock; if one put throws, the
    // remaining keys are skipped.
    synchronized (batchLock) {
      batchParams = new JSONObject();
      try {
        // batchparamsにsdkversionや端末情報をいれる
        batchParams.put("_tzoff", SensorUtil.getTimezoneOffset());
        batchParams.put("_v", sdkVersion);
        batchParams.put("apptype", "app");
        batchParams.put("_os", "android");
        batchParams.put("_osv", Build.VERSION.RELEASE);
        batchParams.put("_an", config.getAppName());
        batchParams.put("_av", config.getAppVersion());
        if (config.context != null) {
          batchParams.put("aid", config.context.getPackageName());
        }
        batchParams.put("appv", DeviceInfo.getAppVersion());
        batchParams.put("_dm", Build.MANUFACTURER);
        batchParams.put("_dl", Build.MODEL);
        batchParams.put("_dv", Build.DEVICE);
        batchParams.put("_sr", DeviceInfo.getScreenResolution());
        batchParams.put("_mnc", DeviceInfo.getMnc());
        batchParams.put("_mcc", DeviceInfo.getMcc());
        batchParams.put("_nt", DeviceInfo.getNetworkType());
        batchParams.put("_lo", Locale.getDefault().getLanguage());
        batchParams.put("_dc", Locale.getDefault().getCountry());
        batchParams.put("_gpv", DeviceInfo.getGpVersion());
        batchParams.put("dpr", DeviceInfo.getDpr());
        batchParams.put("_auid", config.getStoredAuid());
      } catch (Exception ex) {
        // 強制終了させない
        SensorUtil.logErrorMessage("batch params 作成失敗（ログの送信処理は継続されます）");
        SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
      }
    }
  }

  /**
   * Maps the three named environments to their hosts. Any other non-empty string is used as the
   * host exactly as given, and null or empty input falls back to the production host.
   */
  void setServerEnv(String env) {
    if (SensorUtil.isNotEmpty(env)) {
      if (env.equals("production")) {
        yqlHost = "logql.example";
      } else if (env.equals("staging")) {
        yqlHost = "beta-logql.example";
      } else if (env.equals("development")) {
        yqlHost = "test-logql01.example";
      } else {
        yqlHost = env;
      }
    } else {
      yqlHost = "logql.example";
    }
  }

  // ログ送信とログ削除
  void sendAndRemove(JSONArray logs, ArrayList<Integer> ids) {
    // Runs on a pool thread through LogSendTask. Stored logs are removed only when sendLogs
    // reports success and both the queue and ids exist. The sending flag is cleared after every
    // outcome.
    try {
      SensorUtil.logDebug("ログ送信処理をキューに追加します");
      if (sendLogs(logs)) {
        // 正常に送信出来た場合ログをキューから削除する
        SensorUtil.logDebug("ログ送信に成功したのでデータを削除します");
        if (config.getQueue() != null && ids != null) {
          BeaconQueue q = (BeaconQueue) config.getQueue();
          q.removeSent(ids);
        }
      } else {
        SensorUtil.logDebug("ログ送信に失敗したのでデータは削除しません");
      }
    } catch (Exception ex) {
      SensorUtil.logErrorMessage("ログ送信出来ませんでした");
    }
    // 送信中フラグを解除する
    setSending(false);
  }
}
