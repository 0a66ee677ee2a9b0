package com.privinex.calendar.util;

import java.util.Locale;

/**
 * Null-safe string checks.
 */
public class StringUtil {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/**
	 * True for a path ending in ".jpg" or ".jpeg", in any case; false for null.
	 */
	public static boolean isJpeg(String path) {
		if (path == null) {
			return false;
		}
		String lower = path.toLowerCase(Locale.US);
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg");
	}
}
