package jp.co.weltalin.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Open sessions per app or screen (keyed by AnalyticsImpl.buildPrefix) and the stored day, week and
 * month "date:bits" values (keyed by AnalyticsImpl.buildKey in yssens_preferences). Times are epoch
 * seconds.
 */
class SessionManager {

    private static SessionManager instance = null;

    private final HashMap<String, Long> sessionStarts = new HashMap<String, Long>();

    private SessionManager() {
    }

    static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private SharedPreferences getPrefs() {
        Context context = AppConfig.getInstance().context;
        return context != null ? context.getSharedPreferences("yssens_preferences", Context.MODE_PRIVATE) : null;
    }

    /**
     * Opens the session when none is open and returns its start time; returns 0 when one is
     * already open.
     */
    synchronized long updatePreference(String type, String subtype) {
        String key = AnalyticsImpl.buildPrefix(type, subtype);
        if (sessionStarts.containsKey(key)) {
            return 0;
        }
        long start = now();
        sessionStarts.put(key, start);
        return start;
    }

    /**
     * Opens the session unless one is open already.
     */
    synchronized void setSession(String screenName, String screenSpaceId) {
        String key = AnalyticsImpl.buildPrefix(screenName, screenSpaceId);
        if (!sessionStarts.containsKey(key)) {
            sessionStarts.put(key, now());
        }
    }

    synchronized Long getEndTime(String screenName, String screenSpaceId) {
        return now();
    }

    void updateDayValue(String type, String subtype, String value) {
        storeValue(AnalyticsImpl.buildKey(type, subtype, 'd'), value);
    }

    void updateWeekValue(String type, String subtype, String value) {
        storeValue(AnalyticsImpl.buildKey(type, subtype, 'w'), value);
    }

    void updateMonthValue(String type, String subtype, String value) {
        storeValue(AnalyticsImpl.buildKey(type, subtype, 'm'), value);
    }

    private void storeValue(String key, String value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null && SensorUtil.isNotEmpty(value)) {
            prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * The stored retention values as __dret, __wret and __mret, and the seconds spent in the open
     * session as __dwell.
     */
    synchronized HashMap<String, String> getParams(String screenName, String screenSpaceId) {
        HashMap<String, String> params = new HashMap<String, String>();
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            params.put("__dret", prefs.getString(AnalyticsImpl.buildKey(screenName, screenSpaceId, 'd'), ""));
            params.put("__wret", prefs.getString(AnalyticsImpl.buildKey(screenName, screenSpaceId, 'w'), ""));
            params.put("__mret", prefs.getString(AnalyticsImpl.buildKey(screenName, screenSpaceId, 'm'), ""));
        }
        Long start = sessionStarts.get(AnalyticsImpl.buildPrefix(screenName, screenSpaceId));
        if (start != null) {
            params.put("__dwell", Long.toString(now() - start));
        }
        return params;
    }

    synchronized void resetSession(String screenName, String screenSpaceId) {
        sessionStarts.remove(AnalyticsImpl.buildPrefix(screenName, screenSpaceId));
    }
}
