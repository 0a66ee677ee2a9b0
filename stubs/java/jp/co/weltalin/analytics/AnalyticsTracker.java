// Stand-in for the maker's analytics SDK's jp.co.weltalin.analytics.AnalyticsTracker (an outside
// analytics service): only the members AnalyticsWrapper calls. Logs are written to the log and
// sent nowhere.
package jp.co.weltalin.analytics;

import android.content.Context;
import android.util.Log;

public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void setApiKey(String apiKey) {
    }

    public void sendLog(Context context, String category, String action, boolean isEnd, boolean debug) {
        Log.d(TAG, category + " " + action);
    }

    public void sendRecord(Object event) {
        Log.d(TAG, "record " + event);
    }
}
