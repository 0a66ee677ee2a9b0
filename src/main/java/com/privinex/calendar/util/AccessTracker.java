package com.privinex.calendar.util;

import android.content.Context;

import com.privinex.calendar.core.FlurryWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs a screen or tap event through the app's analytics (FlurryWrapper). The label, when given,
 * and the access type go along as event parameters.
 */
public class AccessTracker {
	public static final String PARAM_LABEL = "label";
	public static final String PARAM_TYPE = "type";

	private final Context context;

	public AccessTracker(Context context) {
		this.context = context;
	}

	public void trackAccess(String event, String label, int type) {
		if (event == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		if (label != null) {
			params.put(PARAM_LABEL, label);
		}
		params.put(PARAM_TYPE, String.valueOf(type));
		FlurryWrapper.logEventWithParams(event, params);
	}
}
