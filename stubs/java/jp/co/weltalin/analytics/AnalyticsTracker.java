// Stand-in for the maker's analytics SDK (jp.co.weltalin.analytics.AnalyticsTracker), which no
// registry serves. Plain stand-in: it keeps the API key and sends nothing.
package jp.co.weltalin.analytics;

import android.content.Context;

import jp.co.weltalin.android.analytics.SensEvent;

public class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();
    private String apiKey = null;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void sendLog(Context context, String category, String action, boolean isEnd, boolean debug) {
    }

    public void sendRecord(SensEvent event) {
    }
}
