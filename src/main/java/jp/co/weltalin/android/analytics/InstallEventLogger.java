package jp.co.weltalin.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records the first start of the SDK: the time in epoch seconds under "time" in the
 * YSSensInstallEvent preferences, which SensorUtil.getInstallTime reads. Later starts keep it.
 */
class InstallEventLogger {

    private final Context context;

    InstallEventLogger() {
        this.context = AppConfig.getInstance().context;
    }

    /**
     * Returns true only on the start that stored the time.
     */
    boolean tryLogInstall() {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("YSSensInstallEvent", Context.MODE_PRIVATE);
        if (sp.getLong("time", 0) != 0) {
            return false;
        }
        return sp.edit().putLong("time", System.currentTimeMillis() / 1000).commit();
    }
}
