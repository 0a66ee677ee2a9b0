/*
 * Holds received beacon records in an insertion-ordered map keyed by a rising counter, so
 * iteration yields the oldest record first. EventQueueWorker passes each event to requeue.
 * sendBatch copies up to 40 records and their keys out, and removeSent deletes those keys
 * afterwards. flush trims the oldest records past the size limit. Changes to the map are made
 * under the instance lock, and an exception in requeue, sendBatch, removeSent or flush resets the
 * buffer through init and stop.
 */
package jp.co.weltalin.android.analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * イベントバッファー
 */
class InMemoryEventBuffer extends BeaconQueue {

    /** バッチの最大サイズ */
    private int maxSize = 256;

    /** インメモリのバッチコンテナ */
    private LinkedHashMap<Integer, BeaconRecord> eventMap;

    /** バッチ内のシーケンス */
    private int keySequence;

    /**
     * The size limit is clamped to 5..256: 3 becomes 5, 1000 becomes 256, and 100 stays 100.
     */
    public InMemoryEventBuffer(int maxFlushSize) {
        try {
            this.maxSize = maxFlushSize;
            if (this.maxSize < 5) {
                this.maxSize = 5;
            } else if(this.maxSize > 256 ){
                this.maxSize = 256;
            }
            synchronized (this) {
                eventMap = new LinkedHashMap<Integer, BeaconRecord>(this.maxSize);
                keySequence = 0;
            }
            // running must be true before the thread starts, since the worker loop exits as soon
            // as it reads false.
            running = true;
            startThread();
        } catch (Exception e) {
            init();
            running = false;
            SensorUtil.logException("YSSensInMemoryEventBuffer", e);
        }
    }

    /**
     * リソースを初期化する。
     */
    @Override
    public void init() {
        try {
            // 動作を停止する。
            running = false;
            // キュークリーン
            if (queue != null) {
                queue.clear();
            }
            // ダミーキューを登録してワーカースレッドを停止させる。
            BeaconRecord e = new BeaconRecord();
            e.initialize(LogType.DUMMY, 0, null, null, null);
            enqueue(e);
            synchronized (this) {
                // バッチクリーン
                eventMap = null;
                // With the map null, requeue and flush do nothing, sendBatch only clears started,
                // and isSending returns false.
                keySequence = 0;
            }
        } catch (Exception e) {
            SensorUtil.logException("YSSensInMemoryEventBuffer.cleanup", e);
        }
    }

    /**
     * 送信済みのデータを削除する。
     */
    @Override
    public void removeSent(ArrayList<Integer> processedKeys) {
        try {
            synchronized (this) {
                for (Integer key: processedKeys) {
                    eventMap.remove(key);
                }
            }
        } catch (Exception e) {
            init();
            stop();
            SensorUtil.logException("YSSensInMemoryEventBuffer.delete", e);
        }
    }

    /**
     * イベントをキューに投入する。<br>
     * null は投入しない。
     */
    @Override
    public void enqueue(BeaconRecord event) {
        // Records are only offered here; the worker moves them into the map through requeue.
        if (queue != null && event != null) {
            queue.offer(event);

        }
    }

    /**
     * 送信バッチを作成する。
     */
    @Override
    public void sendBatch(JSONArray batchArray, ArrayList<Integer> processedKeys, int requestSize) {
        try {
            // Entries are copied, not removed; they stay in the map until removeSent is given the
            // keys collected here.
            if (eventMap != null && batchArray != null && processedKeys != null) {
                synchronized (this) {
                    int index = 0;
                    // ループ変数を定義する。
                    for (Iterator<Map.Entry<Integer, BeaconRecord>> iter = eventMap.entrySet().iterator();
                            iter.hasNext();) {
                        Map.Entry<Integer, BeaconRecord> entry = iter.next();
                        // 配列に現在処理中の要素を投入する。
                        BeaconRecord l = entry.getValue();
                        batchArray.put(l.toJson());
                        // 処理済みキーを格納する。
                        processedKeys.add(entry.getKey());
                        index ++;
                        // At most 40 records go into one batch, oldest first, so with 100 stored
                        // the 40 oldest are taken and the rest wait for a later batch.
                        if (index >= 40) {
                            break;
                        }


                    }
                }
            } else {
                // A missing map or argument marks the buffer as not started, which blocks the
                // worker's idle flush until requeue sets it again.
                started = false;
            }
        } catch (Exception e) {
            init();
            stop();
            SensorUtil.logException("YSSensInMemoryEventBuffer.prepareToFlush", e);
        }
    }

    /**
     * メモリ上のバッチをローテーションする。<br>
     */
    @Override
    public void flush() {
        try {
            synchronized (this) {
                if (eventMap != null) {
                    int size = eventMap.size();
                    // With 260 stored and a limit of 256, the 4 oldest are removed; at exactly 256
                    // nothing is removed.
                    int removeCounter = size - maxSize;
                    if (removeCounter > 0) {
                        Set<Integer> keys = eventMap.keySet();
                        Iterator<Integer> iterator = keys.iterator();
                        // 最大サイズを超えた分の古いレコードを削除する。
                        int counter = 0;
                        while (iterator.hasNext() && counter < removeCounter) {
                            Integer key = iterator.next();
                            iterator.remove();
                            counter ++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            init();
            stop();
            SensorUtil.logException("YSSensInMemoryEventBuffer.trim", e);
        }
    }

    /**
     * 受け取ったイベントをメモリ上で保持する。
     */
    @Override
    public void requeue(BeaconRecord event) {
        try {
            synchronized (this) {
                if (eventMap != null && event != null) {
                    // Pre-increment makes the first key 1, and the growing counter keeps each key
                    // distinct and in arrival order.
                    int key = ++keySequence;
                    eventMap.put(key, event);
                    // Records that at least one entry has been stored, which the worker requires
                    // before an idle flush.
                    started = true;
                }
            }
        } catch (Exception e) {
            init();
            stop();
            SensorUtil.logException("YSSensInMemoryEventBuffer.persist", e);
        }
    }

    /**
     * バッチサイズが閾値に達しているかを判定する。
     */
    @Override
    public boolean isReady() {
        // バッチサイズの閾値に達している場合を返す。
        return  eventMap != null && eventMap.size() >= maxSize;
    }

    /**
     * バッチコンテナが有効な場合は true を返却する。
     */
    @Override
    public boolean isSending() {
        return eventMap != null;
    }
    
    /**
     * 送信処理を停止する。
     */
    @Override
    public void stop() {
        // Stopping is delegated to the config's clearQueue; the map itself is not touched here.
        config.clearQueue();
    }

}
