/*
 * Runs AppConfig.start's background work in order: build the beacon queue, record the install
 * time, try to log an install; a throwable is logged and skips the remaining steps.
 */
package jp.co.weltalin.android.analytics;

class StartTask implements Runnable {

    final AppConfig appConfig;

    StartTask(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void run() {
        try {
            appConfig.initQueue();
            appConfig.installTime = SensorUtil.getInstallTime(appConfig.context);
            new InstallEventLogger().tryLogInstall();
        } catch (Throwable e) {
            SensorUtil.logException("YSSensPrivate.start.thread.run", e);
        }
    }

}
