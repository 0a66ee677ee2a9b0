/*
 * Receives WeatherFetcher's status strings, or the area code and name that were found.
 */
package com.privinex.calendar.weather;

public interface WeatherCallback {

	public void onStatus(String statusMessage);

	public void onAreaSelected(String code, String name);
}
