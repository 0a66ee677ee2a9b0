/*
 * Looks up the weather area for a location. fetch builds a signed request URL from the latitude,
 * the longitude and the current time, hands it to the shared GpsAreaLoader, and loads with
 * forceRefresh set to true. Loader events come back either as short status strings or as the area
 * code and name.
 */
package com.privinex.calendar.weather;

import android.content.Context;
import android.location.Location;

import java.security.MessageDigest;
import java.util.Calendar;

public class WeatherFetcher {

	public static void fetch(final Context context, final Location location,
			final WeatherCallback callback) {

		// The hash and the time parameter both read this one Calendar, so they use the same
		// milliseconds.
		Calendar calendar = Calendar.getInstance();

		final GpsAreaLoader areaLoader = GpsAreaLoader.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append("https://calendar.apps.example/petacal_fe/public/index.php/weatherarea/weatherarea.xml")
				.append("?lat=")
				.append(location.getLatitude()).append("&lon=")
				.append(location.getLongitude()).append("&hash=")
				.append(computeHash(calendar.getTimeInMillis()))
				.append("&time=").append(calendar.getTimeInMillis());
		// The loader is a shared singleton; the full request URL reaches it through buildUrl and
		// must be set before load.
		areaLoader.setAreaCode(sb.toString());

		// Start reports "save", failure reports "parse", and an error code is sent as its decimal
		// text, so 404 becomes "404". A null area reports "xmlData_null".
		areaLoader.load(context, new WeatherAreaCallback() {
			@Override
			public void onStart() {
				callback.onStatus("save");
			}

			@Override
			public void onFailure() {
				callback.onStatus("parse");
			}

			@Override
			public void onError(int code) {
				callback.onStatus("" + code);
			}

			@Override
			public void onSuccess(WeatherArea weather) {
				if (weather != null) {
					callback.onAreaSelected(weather.getAreaCode(),
							weather.getAreaName());
				} else {
					callback.onStatus("xmlData_null");
				}
			}
		}, true);
	}

	/**
	 * Returns the MD5 of the salt followed by the decimal time, as 32 lowercase hex digits. Any
	 * exception yields "".
	 */
	private static String computeHash(long time) {
		String ret = "";

		try {
			StringBuffer plain = new StringBuffer();
			plain.append("YOUR_HASH_SALT").append(time);
			MessageDigest instance = MessageDigest.getInstance("MD5");
			instance.update(plain.toString().getBytes("UTF-8"));
			byte[] digest = instance.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking turns the signed byte into a value from 0 to 255, so -1 gives "ff". The
				// loop then pads one-digit values, so 10 gives "0a".
				String hex = Integer.toHexString(0xFF & digest[i]);
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				hexString.append(hex);
			}
			ret = hexString.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

}
