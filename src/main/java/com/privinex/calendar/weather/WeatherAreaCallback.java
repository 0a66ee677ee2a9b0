/*
 * Stages of a GpsAreaLoader load: start, a numeric error, a parsed WeatherArea, or failure.
 */
package com.privinex.calendar.weather;

public interface WeatherAreaCallback {
	
	/**
	 * 取得開始時
	 */
	public void onStart();

	/**
	 * 取得失敗時
	 */
	public void onError(int code);
	
	/**
	 * 取得したデータを返却
	 */
	public void onSuccess(WeatherArea xml);

	/**
	 * XMLの取得に失敗
	 */
	public void onFailure();
}
