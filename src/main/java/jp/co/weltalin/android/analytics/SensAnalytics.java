package jp.co.weltalin.android.analytics;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App session facade over AnalyticsImpl. Activities call startSession from onStart and endSession
 * from onStop; the app session opens with the first start and ends, sending its dwell event, when
 * the last started activity stops. Nothing is recorded until SmartSensor has been started.
 */
public class SensAnalytics {

    private static AnalyticsImpl impl = null;
    private static int activeCount = 0;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static synchronized AnalyticsImpl getImpl() {
        if (impl == null && SmartSensor.getInstance().isStarted()) {
            impl = new AnalyticsImpl();
        }
        return impl;
    }

    public static synchronized void startSession(Context context) {
        AnalyticsImpl analytics = getImpl();
        if (analytics != null && activeCount++ == 0) {
            executor.execute(new SessionActiveTask(analytics, null, null));
        }
    }

    public static synchronized void endSession(Context context) {
        AnalyticsImpl analytics = getImpl();
        if (analytics != null && activeCount > 0 && --activeCount == 0) {
            analytics.logAsyncDwell(null, null);
        }
    }

    /**
     * One event per widget id, then a flush.
     */
    public static void logWidgetCounts(String screenName, int[] widgetIds) {
        AnalyticsImpl analytics = getImpl();
        if (analytics != null && widgetIds != null) {
            analytics.logWidgetCounts(screenName, widgetIds);
        }
    }
}
