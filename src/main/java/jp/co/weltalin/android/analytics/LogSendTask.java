/*
 * Runnable run on the sender's thread pool that sends one batch of logs and then deletes the
 * batch's stored ids. Any throwable is logged rather than passed on, so the pool thread survives.
 */
package jp.co.weltalin.android.analytics;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 
 * ログ送信とログ削除を非同期で行う
 * 
 */
class LogSendTask implements Runnable {

  final YqlLogSender owner;
  final JSONArray logs;
  final ArrayList ids;

  LogSendTask(YqlLogSender that, JSONArray logs, ArrayList ids) {
    this.owner = that;
    this.logs = logs;
    this.ids = ids;
  }

  @Override
  public void run() {
    try {
      owner.sendAndRemove(logs, ids);
    } catch (Throwable t) {
      SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(t));
    }
  }

}
