/*
 * Reports whether the installed app is marked debuggable, by testing the FLAG_DEBUGGABLE bit of
 * its ApplicationInfo flags.
 */
package com.privinex.calendar;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class DebuggableChecker {
	public static boolean isDebuggable(Context context) {
		return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
}
