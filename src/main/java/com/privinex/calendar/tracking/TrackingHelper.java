/*
 * Sets up and feeds two analytics services: SmartBeat, and the weltalin SmartSensor and
 * SensAnalytics SDK. initTracking starts SmartBeat and the shared SmartSensor with a Properties
 * configuration, then sets batch parameters. The other methods forward session boundaries, widget
 * click counts, page views and beacon view or click events straight to the SDK. No state is kept
 * here apart from the log tag.
 */
package com.privinex.calendar.tracking;

import android.app.Application;
import android.content.Context;

import com.privinex.calendar.util.DebugLog;
import com.smrtbeat.SmartBeat;

import java.util.HashMap;
import java.util.Properties;

import jp.co.weltalin.android.analytics.SensBeaconer;
import jp.co.weltalin.android.analytics.TypedList;
import jp.co.weltalin.android.analytics.PvRequest;
import jp.co.weltalin.android.analytics.PvRequestListener;
import jp.co.weltalin.android.analytics.PvResult;
import jp.co.weltalin.android.analytics.SensAnalytics;
import jp.co.weltalin.android.analytics.SmartSensor;

public class TrackingHelper {
    static final String TAG = TrackingHelper.class.getSimpleName();

    public static void initTracking(Context context, Application app) {
        SmartSensor sensor = SmartSensor.getInstance();
        // The properties must be filled before start2, which takes them as its configuration.
        Properties prop = new Properties();

        SmartBeat.initAndStartSession(app, "YOUR_SMARTBEAT_API_KEY");
        prop.setProperty("CONFIG_KEY_APP_SPACEID", "2080000100");
        // The compression setting is passed as the string "9".
        prop.setProperty("CONFIG_KEY_COMPRESSION",
                Integer.toString(9));

        sensor.start2(context, prop);

        // The batch parameters are set after the sensor starts: service is the app's package name,
        // opttype is "smartphone" and status is "logout".
        sensor.setBatchParam2("service", context.getPackageName());
        sensor.setBatchParam2("opttype", "smartphone");
        sensor.setBatchParam2("status", "logout");
    }
    
    public static void startSession(Context context) {
        SensAnalytics.startSession(context);
    }
    
    public static void endSession(Context context) {
        SensAnalytics.endSession(context);
    }
    
    /**
     * クリック計測
     * @param spaceid
     * @param pt
     */
    public static void sendEvent(String spaceid, int[] pt) {
        // spaceid and the pt array are passed through unchanged.
        SensAnalytics.logWidgetCounts(spaceid, pt);
    }
    
    /**
     * 画像計測
     * @param context
     * @param spaceId
     */
    public static void sendPageView(Context context, String spaceId) {
        // The outcome is only logged, and the caller gets no result back.
        DebugLog.logMessage(TAG, "> pvcount");
        PvRequest wrapper = new PvRequest(context);
        // onFailure logs the status, code and message. onCancel does nothing.
        wrapper.setListener(new PvRequestListener() {

            @Override
            public void onFailure(PvResult result) {
                DebugLog.logError(TAG, "pv count fail. status=" + result.getStatus()
                        + ",code=" + result.getCode() + ",msg=" + result.getMessage());
            }

            @Override
            public void onSuccess() {
                DebugLog.logMessage(TAG, "pvcount_success");
            }

            @Override
            public void onCancel() {

            }

        });
        // No extra parameters are sent with the page view.
        wrapper.send(spaceId, null);
    }

    public static void sendEventWithParams(Context context, TypedList list, String service_id, HashMap<String, String> optional) {
        // The third constructor argument is service_id here. In sendCustomEventWithParams it is
        // space_id, and service_id goes to logClick instead.
        SensBeaconer beaconer = new SensBeaconer(context,"",service_id);
        // The view is logged with an empty first argument, and optional is passed as given.
        beaconer.logView("", list, optional);
    } 
    
    public static void sendCustomEvent(Context context, String space_id, String characters, String service_id) {
        // Delegates with an empty xoffset and no optional parameters.
        sendCustomEventWithParams(context, space_id, characters, service_id, "", null);
    } 
    public static void sendCustomEventWithParams(Context context, String space_id, String characters, String service_id, String xoffset, HashMap<String, String> optional) {
        // The beaconer's first argument is empty here too. service_id is passed to logClick
        // together with the clicked characters.
        SensBeaconer beaconer = new SensBeaconer(context,"", space_id);
        beaconer.logClick("", characters, service_id, xoffset, optional);
    }
}
