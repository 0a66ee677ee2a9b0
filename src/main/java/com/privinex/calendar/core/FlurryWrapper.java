/*
 * Sends analytics events and errors to FlurryAgent, or to DebugLog while the private debugMode
 * flag is true; the flag starts false and this class has no setter for it. logEventIfEnabled uses
 * a separate switch, the app's debuggable state, and shows a toast instead of sending. Callers
 * open and close sessions with startSession and endSession, and logLaunchSource turns the intent's
 * src extra into one launch event.
 */
package com.privinex.calendar.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.cf.common.android.DebugLog;
import com.privinex.calendar.DebuggableChecker;
import com.privinex.calendar.util.ToastUtil;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryWrapper {
    /**
     * デバッグモード
     */
    private static boolean debugMode = false;
    
    /**
     * Read each time startSession runs, so any change must be made before a session starts.
     */
    public static String apiKey = "YOUR_FLURRY_API_KEY"; 
    
    public static void logEvent(final String event) {
        if (debugMode) {
            DebugLog.log(event);
        } else {
            FlurryAgent.logEvent(event);
        }
        
    }

    /**
     * デバッガーブルのイベントを書き出す
     * 
     * @param context
     * @param event
     */
    public static void logEventIfEnabled(Context context, String event) {
        if (DebuggableChecker.isDebuggable(context)) {
            // debugモードならトーストで表示
            ToastUtil.showToast(context, event, Gravity.BOTTOM);
        } else {
        	FlurryAgent.logEvent(event);
        }
    }
    
    public static void logEventWithParams(final String event,Map<String, String> params){
    	if (debugMode) {
            DebugLog.log(event);
        }else{
        	FlurryAgent.logEvent(event,params);
        }
    }

    public static void logError(String errorId, String errorMessage, Throwable throwable) {
        // A null argument drops the error silently. Otherwise the id and message are joined with
        // '#', so errorId "E1" with errorMessage "timeout" is sent as "E1#timeout", while the
        // throwable's own message goes along as the message.
        if (throwable == null || errorId == null || errorMessage == null) {
            return;
        }

        String internalErrorID = errorId + "#" + errorMessage;

        if (debugMode) {
            DebugLog.log(internalErrorID);
        } else {
            FlurryAgent.onError(internalErrorID, throwable.getMessage(), throwable);
        }
    }

    public static void startSession(Context context) {
        Log.d("FlurryWrap", "onStartSession");
    	FlurryAgent.onStartSession(context, apiKey);
    }
    public static void endSession(Context context) {
    	FlurryAgent.onEndSession(context);
    }
	
    /**
     * 起動元に応じたイベントを記録する
     * @param context
     * @param intent
     */
	public static void logLaunchSource(Context context,Intent intent){
		// Nothing is logged when the intent has no extras, has no src string, or carries a value
		// outside the list below; matching is exact and case-sensitive.
		Bundle bundle = intent.getExtras();
		if(bundle == null){
			return;
		}
		String src = bundle.getString("src");
		if(src == null){
			return;
		}
		if("PUSH".equals(src)){
			FlurryWrapper.logEvent("EVENT_APP_START_WITH_PUSH");
		}else if("ALARM".equals(src)){
			FlurryWrapper.logEvent("EVENT_APP_START_WITH_ALARM");
		}else if("REMINDER".equals(src)){
			FlurryWrapper.logEvent("EVENT_APP_START_WITH_REMINDER");
		}else if("ALARM_APPEAL_BIRTHDAY".equals(src)){
			FlurryWrapper.logEvent("EVENT_APP_START_WITH_NOTIFICATION_APPEAL_BIRTHDAY");
		}else if("ALARM_APPEAL_WEATHER".equals(src)){
			FlurryWrapper.logEvent("EVENT_APP_START_WITH_NOTIFICATION_APPEAL_WEATHER");
		}else if("ALARM_APPEAL_WIDGET".equals(src)){
			FlurryWrapper.logEvent("EVENT_APP_START_WITH_NOTIFICATION_APPEAL_WIDGET");
		}else if("ALARM_APPEAL_KISEKAE".equals(src)){
			FlurryWrapper.logEvent("EVENT_APP_START_WITH_NOTIFICATION_APPEAL_KISEKAE");
		}
	}
}
