/*
 * Runs the consumer loop of a BeaconQueue. It waits on the queue for each event and hands received
 * events to requeue. It calls config.flush either when nothing arrives and the idle interval has
 * passed, or when immediate sending is on. The loop ends when the buffer's running flag is
 * cleared; InMemoryEventBuffer.init enqueues a DUMMY record so that a blocked poll wakes up and
 * sees the flag.
 */
package jp.co.weltalin.android.analytics;

/**
 * 送信タイミングをチェックするワーカークラス
 */
class EventQueueWorker implements Runnable {

    /** キュー */
    final BeaconQueue buffer;

    /** ポーリングのタイムアウト */
    private long pollTimeout;

    /** アイドル送信のタイムアウト */
    private long idleTimeout;

    /**
     * コンストラクタ
     * @param buffer キュー
     */
    EventQueueWorker(BeaconQueue buffer) {
        this.buffer = buffer;
        // Both settings are in seconds; the poll wait below scales pollTimeout by 1000.
        this.pollTimeout = buffer.config.getFlushFrequency();
        this.idleTimeout = buffer.config.getFlushFrequencyLimit();
    }

    /**
     * 実処理
     */
    @Override
    public void run() {
        try {
            BeaconRecord event = null;
            while (buffer.running) {
                // 処理中状態
                buffer.sending = true;
                // A setting below 1 still waits 1000 units of BeaconQueue.timeUnit, and 5 waits
                // 5000, so the loop always blocks between checks.
                try {
                    // ポーリング
                    // 第一引数は秒単位の設定値をミリ秒に変換したもの
                    event = buffer.queue.poll(pollTimeout < 1 ? 1000 : pollTimeout * 1000, BeaconQueue.timeUnit);
                } catch (Exception e) {
                    event = null;
                    SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
                }

                // A DUMMY record is treated like a timeout, so it can only trigger the idle flush
                // and never enters the batch.
                if (event == null || event.logType == LogType.DUMMY ) {
                    if (buffer.started && buffer.isIntervalElapsed(idleTimeout) && buffer.isIntervalElapsed(pollTimeout)) {
                        // アイドル送信
                        // アイドル送信タイミング経過済み && 最終処理タイミング経過済み
                        buffer.config.flush();
                    }

                } else {
                    // イベントを投入
                    buffer.requeue(event);

                    if (buffer.config.shouldSendNow() && buffer.isIntervalElapsed(pollTimeout)) {
                        // 即時送信
                        // 即時送信フラグが有効 && 最終処理タイミングが経過済み
                        buffer.config.flush();
                    }
                    // Once the batch reaches its size limit, config.flush is called if immediate
                    // sending is on. Otherwise buffer.flush runs, which in InMemoryEventBuffer
                    // drops the oldest entries past the limit.
                    if ( buffer.isReady()) {
                        if (buffer.config.shouldSendNow()) {
                            // 即時送信
                            buffer.config.flush();
                        } else {
                            // バッチを整理する
                            buffer.flush();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            SensorUtil.logException("YSSensEventBuffer.startQueueThread.thread.run", t);
            // Any uncaught failure resets the buffer and stops it; sending is set false only after
            // the loop has exited.
            buffer.init();
            buffer.stop();
        }
        // 処理中状態終了
        buffer.sending = false;
    }

}
