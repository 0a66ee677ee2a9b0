/*
 * Sends install-conversion, session-start and LTV events through the appAdForce SDK. Each method
 * either logs and shows a toast when debugMode is true, or calls the SDK. debugMode is a private
 * static set to false, and nothing in this class changes it.
 */
package com.privinex.calendar.tracking;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.util.DebugLog;
import com.privinex.calendar.util.ToastUtil;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.InstallReceiver;
import jp.appAdForce.android.LtvManager;

/**
 * コンバージョン解析の送信クライアント
 *
 */
public class ConversionTracker {
	public static int requestCode = 7395;
	public static int ltvRequestCode = 7396;
	
	private static boolean debugMode = false;
	private static String logTag = "FoxClient";

	public static InstallReceiver createInstallReceiver() {
		return new InstallReceiver();
	}

	/**
	 *  コンバージョン解析
	 *  	未初期化・データなし・VIEW インテント以外の起動時のみ送信する
	 */
	public static void sendConversion2(Context context, Intent intent) {
		if (debugMode) {
			DebugLog.logMessage(logTag, "sendConversion");
			ToastUtil.showToast(context, "FoxClient#sendConversion", Gravity.BOTTOM);
		} else {
			// intent must not be null, since its action is read below.
			Settings2 settings = Settings2.load(context);
			boolean isInitialized = settings.isInitialized(context); 
			boolean isDataExisted = CalendarDatabase.hasData(context);

			boolean isFromGoogleplay = false;
			if ("android.intent.action.VIEW".equals(intent.getAction())) {
				isFromGoogleplay = true;
			}

			// Example: a first launch from the launcher with an empty database and no settings
			// initialized sends the conversion. A launch by a VIEW intent, or any launch after
			// setup or with stored data, sends nothing.
			if (isInitialized == false && isDataExisted == false && isFromGoogleplay == false) {
		         new AdManager(context).sendConversion();
			}
		}
	}

	/**
	 *  コンバージョン解析
	 *  	start_session送信
	 */
	public static void sendStartSession(Context context) {
		if (debugMode) {
			DebugLog.logMessage(logTag, "sendStartSession");
			ToastUtil.showToast(context, "FoxClient#sendStartSession", Gravity.BOTTOM);
		} else {
		     // Sent on every call, with no first-run check.
		     jp.appAdForce.android.AnalyticsManager.sendStartSession(context);
		}
	}

	/**
	 *  LTV コンバージョン送信
	 */
	public static void sendLtvConversion2(Context context, int conversionId) {
		if (debugMode) {
			DebugLog.logMessage(logTag, "sendLtvConversion");
			ToastUtil.showToast(context, "FoxClient#sendLtvConversion", Gravity.BOTTOM);
		} else {
	        // A new AdManager and LtvManager are built for each conversion sent.
	        AdManager manager = new AdManager(context);
	        LtvManager ltvmanager = new LtvManager(manager);
		    ltvmanager.sendLtvConversion(conversionId);
		}
	}

}
