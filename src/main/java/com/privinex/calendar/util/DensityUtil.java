package com.privinex.calendar.util;

import android.content.Context;

public class DensityUtil {

	/**
	 * The font scaling factor of the display (DisplayMetrics.scaledDensity).
	 */
	public static float getScaledDensity(Context context) {
		return context.getResources().getDisplayMetrics().scaledDensity;
	}
}
