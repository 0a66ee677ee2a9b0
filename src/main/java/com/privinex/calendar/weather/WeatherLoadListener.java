/*
 * Callback for whether the forecast file was downloaded, or an error status.
 */
package com.privinex.calendar.weather;

public interface WeatherLoadListener {
	void onReady();
	void onError(int status);
}
