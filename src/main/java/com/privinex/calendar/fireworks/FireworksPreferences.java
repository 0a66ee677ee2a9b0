/*
 * Stores a single never-show flag in a private preferences file; until it is set, the flag reads
 * as false.
 */
package com.privinex.calendar.fireworks;

import android.content.Context;
import android.content.SharedPreferences;

public class FireworksPreferences {
	/**
	 * The field is static, so each constructor call replaces it for all instances, and the methods
	 * need at least one instance to have been constructed.
	 */
	private static SharedPreferences preferences;

	public FireworksPreferences(Context context) {
		preferences = context.getSharedPreferences("calendar_fireworks_pref",
				Context.MODE_PRIVATE);
	}

	/**
	 * 今後一切表示しないオプション設定
	 */
	public void setNeverShow(boolean neverShow) {
		// commit writes the flag synchronously before returning.
		preferences.edit().putBoolean("EDITOR_FIREWORKS_NEVER_SHOW", neverShow).commit();
	}

	public boolean isNeverShow() {
		return preferences.getBoolean("EDITOR_FIREWORKS_NEVER_SHOW", false);
	}
}
