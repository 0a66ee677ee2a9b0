/*
 * Starts location updates from one named provider, reports the first event to a LocationCallback,
 * and then unregisters. The manager and the listener are static, so all instances share a single
 * pending request. A new request replaces the old one, and stopLocation cancels it.
 */
package com.privinex.calendar.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationFinder {

	static public LocationListener listener;
	static LocationManager locationManager;

	public void requestLocation(final Context context, String type,
			final LocationCallback callback) {

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// Without a LocationManager the callback is never called.
		if (locationManager != null) {
			try {
				if (!locationManager.isProviderEnabled(type)) {
					// 位置情報が取得できない
					callback.onUnavailable();
				} else {

					// Drops any earlier listener so that only the newest request reports.
					if (listener != null) {
						locationManager.removeUpdates(listener);
						listener = null;
					}

					listener = new LocationListener() {

						@Override
						public void onStatusChanged(String provider,
								int status, Bundle extras) {
							// ステータス変化
							callback.onError();

							if (listener != null) {
								locationManager.removeUpdates(listener);
								listener = null;
							}
						}

						@Override
						public void onProviderEnabled(String provider) {

						}

						@Override
						public void onProviderDisabled(String provider) {

							callback.onError();

							if (listener != null) {
								locationManager.removeUpdates(listener);
								listener = null;
							}
						}

						@Override
						public void onLocationChanged(Location loc) {
							// 位置情報の変化

							if (loc != null) {
								callback.onLocated(loc);
							} else {
								callback.onError();
							}

							if (listener != null) {
								locationManager.removeUpdates(listener);
								listener = null;
							}
						}
					};

					// Zero minimum time and zero minimum distance ask for the first fix as soon as
					// possible. Each listener method except onProviderEnabled reports once and
					// then removes the listener.
					locationManager.requestLocationUpdates(type, 0, 0,
							listener);

				}
			} catch (Exception e) {
				callback.onError();
			}
		}
	}

	public void stopLocation() {

		if (locationManager != null) {
			if (listener != null) {
				locationManager.removeUpdates(listener);
				listener = null;
			}
			locationManager = null;
		}
	}

}
