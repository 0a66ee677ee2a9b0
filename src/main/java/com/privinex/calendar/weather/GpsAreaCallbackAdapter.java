/*
 * Bridges XmlLoader's LoadCallback events to a WeatherAreaCallback. Each loaded XmlResult is cast
 * to WeatherArea, and an absent result is turned into onFailure.
 */
package com.privinex.calendar.weather;

import android.content.Context;

import com.cf.common.android.LoadCallback;
import com.cf.common.android.XmlResult;

class GpsAreaCallbackAdapter implements LoadCallback {

	final GpsAreaLoader outer;

	private WeatherAreaCallback callback = null;

	public GpsAreaCallbackAdapter(GpsAreaLoader src, Context c,
			WeatherAreaCallback callback) {
		outer = src;
		this.callback = callback;
	}

	@Override
	public void onStart() {
		callback.onStart();
	}

	@Override
	public void onProgress(int totalLength) {
		callback.onError(totalLength);
	}

	@Override
	public void onSuccess(XmlResult result) {

		WeatherArea weather = (WeatherArea) result;
		// A null result, or one whose result map is null, counts as a failed load.
		if (weather == null || weather.getResult() == null) {
			callback.onFailure();
			return;
		}

		try {
			callback.onSuccess(weather);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			callback.onFailure();
		}
	}

	@Override
	public void onFailure() {
		callback.onFailure();
	}
}
