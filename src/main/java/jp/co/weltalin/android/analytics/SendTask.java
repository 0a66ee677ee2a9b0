/*
 * Runs AppConfig.flushBeacons off the main thread and, if it throws, lowers the static sending
 * flag that flush raised, since that error cannot reach flush's handler.
 */
package jp.co.weltalin.android.analytics;

class SendTask implements Runnable {

    final AppConfig appConfig;

    SendTask(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void run() {
        try {
            appConfig.flushBeacons();
        } catch (Throwable e) {
            YqlLogSender.setSending(false); // 送信中フラグをオフに戻す
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
        }
    }

}
