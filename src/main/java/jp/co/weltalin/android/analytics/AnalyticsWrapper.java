/*
 * Wraps AnalyticsTracker so that no call into it throws back to the caller. The constructor sets
 * the API key and picks debug mode from the environment. Each send method forwards to the tracker
 * and turns any Throwable into a logged stack trace.
 */
package jp.co.weltalin.android.analytics;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AnalyticsWrapper
{
    private final jp.co.weltalin.analytics.AnalyticsTracker analytics = jp.co.weltalin.analytics.AnalyticsTracker.getInstance();
    private Context context = null;
    private boolean debugMode = false;

    public AnalyticsWrapper(Context context)
    {
        try {
            this.context = context;

            String prodman = AppConfig.getInstance().getEnvironment();
            // Any environment other than exactly "production" turns debug mode on. A null
            // environment throws, is caught below, and leaves debugMode false with no API key set.
            if (!prodman.equals("production")) debugMode = true;

            String providerKey = AppConfig.getInstance().getProviderKey();
            // 解析用のAPIキーを指定
            if (SensorUtil.isNotEmpty(providerKey)) {
                analytics.setApiKey(AppConfig.getInstance().getProviderKey());
            }
        }
        catch (Throwable e) {
            // The stack trace is printed into a string so it goes through
            // SensorUtil.logErrorMessage instead of standard error.
            StringWriter error = new StringWriter();
            PrintWriter writer = new PrintWriter(error);
            e.printStackTrace(writer);
            writer.flush();
            SensorUtil.logErrorMessage(error.toString());
        }
    }

    /**
     * Shorthand for sendLog with isEnd false; sendLog catches its own errors, so this catch only
     * guards the call itself.
     */
    public final void logEvent(String category, String action) {
        try {
            sendLog(category, action, false);
        }
        catch (Throwable e) {
            StringWriter error = new StringWriter();
            PrintWriter writer = new PrintWriter(error);
            e.printStackTrace(writer);
            writer.flush();
            SensorUtil.logErrorMessage(error.toString());
        }
    }

    public final void sendLog(String category, String action, boolean isEnd) {
        try {
            // debugMode and the context set in the constructor are passed on every call.
            analytics.sendLog(context, category, action, isEnd, debugMode);
        }
        catch (Throwable e) {
            StringWriter error = new StringWriter();
            PrintWriter writer = new PrintWriter(error);
            e.printStackTrace(writer);
            writer.flush();
            SensorUtil.logErrorMessage(error.toString());
        }
    }

    public final void sendRecord(SensEvent event) {
        try {
            analytics.sendRecord(event);
        }
        catch (Throwable e) {
            StringWriter error = new StringWriter();
            PrintWriter writer = new PrintWriter(error);
            e.printStackTrace(writer);
            writer.flush();
            SensorUtil.logErrorMessage(error.toString());
        }
    }
}
