package com.privinex.calendar.util;

import android.util.Log;

/**
 * debuglog.<br /> 切り替え対応などもここから.
 *
 */
public class DebugLog {
	private static final String TAG = "DebugLog";


	/** Message Level */
	public static final int DEBUG = 0;

	/**
     * メッセージログ
     * 小細工なし.
     *
     * @param tag
     *          tag to use for the debug log message
     * @param message
     *          debug log message
     */
	public static void logMessage(String tag, String message) {
		// Writes nothing, because logLevel ignores all of its arguments.
		logLevel(tag, message, DEBUG);
	}

	/**
     * ログレベル出力.
     * 現在は何も出力しない.
     * @param tag
     *          tag to use for the debug log message
     * @param message
     *          debug log message
     * @param level
     *          ログのレベル
     */
	public static void logLevel(String tag, String message, int level) {
	}

	/**
     * warn用ログ出力.
     * 現在は何も出力しない.
     * @param tag
     *          tag to use for the debug log message
     * @param message
     *          debug log message
     */
	public static void logWarn(String tag, String message) {
	}

	/**
     * エラーログ.
     * 処理自体がNGなレベルのログ
     * @param tag
     *          tag to use for the debug log message
     * @param message
     *          debug log message
     */
	public static void logError(String tag, String message) {
		// Example: tag "Sync" and message "failed" are logged as "Sync>> failed" under the tag
		// DebugLog.
		Log.e(TAG, String.format("%s>> %s", tag, message));
	}
}
