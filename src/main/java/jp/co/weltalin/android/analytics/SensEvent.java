package jp.co.weltalin.android.analytics;

/**
 * A record handed to AnalyticsWrapper.sendRecord.
 */
public class SensEvent {
}
