package jp.co.weltalin.android.analytics;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Base for the log send queue. Records wait in an unbounded LinkedBlockingQueue, and startThread
 * runs an EventQueueWorker on its own thread.
 */
abstract class BeaconQueue
{
    protected static final TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    protected Thread thread = null;   // イベントキューを処理するスレッド
    /**
     * volatile so flag changes made on one thread are seen by the worker thread.
     */
    protected volatile boolean running = true;
    protected volatile boolean sending = false;
    protected BlockingQueue<BeaconRecord> queue = null;    // キューへのポインタ
    protected AppConfig config = null;
    protected boolean started = false;

    public BeaconQueue() {
        queue = new LinkedBlockingQueue<BeaconRecord>();
        config = AppConfig.getInstance();
    }

    /////// syncer
    /**
     * 送信対象のキューが設定されていることを確認します
     */
    public abstract boolean isReady();

    /**
     * リソースを初期化して、ワーカースレッドを停止させます
     */
    public abstract void init();

    /**
     * 未送信データを送信待ちキューに入れなおします
     * @param record ログレコード
     */
    public abstract void requeue(BeaconRecord record);

    /**
     * 送信待ちのログを送信します
     */
    public abstract void flush();

    /**
     * スレッドの実行を停止します
     */
    public abstract void stop();

    /////// sender
    /**
     * 送信対象のログレコードをキューに保存します
     * @param record ログレコード
     */
    public abstract void enqueue(BeaconRecord record);

    /**
     * 送信中状態にあるかを取得します
     * @return 送信フラグ
     */
    public abstract boolean isSending();

    /**
     * DBから取得したデータを keyValues にまとめて post に渡して、送信します
     * @param keyValues キーバリューに分割した配列
     * @param removes 送信対象のログの削除対象IDリスト
     * @param count 上記パラメータから取得できる削除対象リストの件数
     */
    public abstract void sendBatch(JSONArray keyValues, ArrayList<Integer> removes, int count);

    /**
     * @param sent 送信済みログのID
     */
    public abstract void removeSent(ArrayList<Integer> sent);

    /**
     * キューを処理するスレッドを生成して開始します
     */
    public void startThread() {
        // Each call creates and starts a new thread and replaces the reference to any earlier one.
        thread = new Thread(new EventQueueWorker(this));
        thread.start();
    }

    boolean isIntervalElapsed(long interval) {
        // Both sides are in epoch seconds. Example: a last send 100 s ago with an interval of 60
        // returns true.
        return System.currentTimeMillis() / 1000 - config.getLastSendTime() >= interval;
    }
}
