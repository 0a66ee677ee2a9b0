/*
 * Callback that gets one day's parsed forecast or an error status.
 */
package com.privinex.calendar.weather;

public interface WeatherCallback2 {
	void onLoaded(WeatherForecast todayForecast);
	void onError(int status);
}
