package com.cf.common.android;

public class DebugLog {

	/**
	 * Intentionally does nothing.
	 */
	public static void log(String msg) {
	}
}
