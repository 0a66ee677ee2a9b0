/*
 * Reads the stored forecast file, decrypts it into XML and pulls one day's forecast out of it.
 * loadWeather and requestWeather's listener both fill the shared static weatherXml, and
 * parseWeather reads only that field, so it must be loaded before parsing. The getToday,
 * getForecast and getWeather methods build year, month and day strings for loadWeather.
 * requestWeather downloads fresh data through WeatherApiClient.fetch first. The settings methods
 * read and write the "calendar_weather_pref" preferences.
 */
package com.privinex.calendar.weather;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.privinex.calendar.core.FlurryWrapper;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeatherManager {
	/**
	 * Status codes passed to onError of WeatherLoadListener and WeatherCallback2.
	 */
	public static int STATUS_FAILED = 1;
	public static int STATUS_OFFLINE = 2;
	public static int STATUS_UNAVAILABLE = 3;

	/**
	 * The last XML that was decrypted successfully; it stays set between calls, so a later failed
	 * read leaves the earlier data in use.
	 */
	static String weatherXml = null;

	/**
	 * Calendar.MONTH starts at zero, hence the +1 to get a month from 1 to 12.
	 */
	public static WeatherForecast getToday(Context context) {
		Calendar cal = Calendar.getInstance();
		return loadWeather(
				context,
				String.valueOf(cal.get(Calendar.YEAR)),
				String.valueOf(cal.get(Calendar.MONTH) + 1),
				String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
	}

	/**
	 * Returns count days starting today, for example count 3 gives today, tomorrow and the day
	 * after; Calendar.add rolls over month and year ends. Each entry reloads and decrypts the
	 * file.
	 */
	public static WeatherForecast[] getForecast(Context context, int count) {
		Calendar cal = Calendar.getInstance();
		WeatherForecast[] forecast = new WeatherForecast[count];
		for (int i = 0; i < forecast.length; i++) {
			forecast[i] = getWeather(context, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return forecast;
	}

	public static WeatherForecast getWeather(Context context, int year,
			int month, int day) {
		return loadWeather(context, String.valueOf(year), String.valueOf(month),
				String.valueOf(day));
	}

	public static WeatherForecast loadWeather(Context context, String year,
			String month, String day) {
		byte[] weatherBin = WeatherApiClient.readFileBytes(context
				.getFilesDir().getPath(), "weather");
		// Falls back to a copy in the external storage folder when the internal file is missing or
		// unreadable.
		if (weatherBin == null) {
			weatherBin = WeatherApiClient.readFileBytes(
					Environment.getExternalStorageDirectory()
							+ "/com.privinex.calendar",
					"weather");
		}

		try {
			if (weatherBin != null) {
				byte[] data = AesDecryptor.decrypt(weatherBin);
				if (data != null) {
					weatherXml = new String(data, "UTF-8");
				}
			}

			// Returns null only when no XML has ever been loaded; if this read fails, the older
			// weatherXml is parsed instead.
			if (weatherXml == null) {
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			FlurryWrapper.logError("Weather", "getWeatherData", e);
			e.printStackTrace();
		}

		return parseWeather(year, month, day);
	}

	/**
	 * Downloads fresh data and then parses the given day; the callback runs on the thread started
	 * by WeatherApiClient.fetch.
	 */
	public static void requestWeather(final Context context,
			final String year, final String month, final String day,
			final WeatherCallback2 callback) {
		// The current time is passed on for WeatherApiClient to record on success or failure.
		Calendar calendar = Calendar.getInstance();
		WeatherApiClient.fetch(context, calendar, new WeatherLoadListener() {
			@Override
			public void onReady() {
				byte[] weatherBin = WeatherApiClient.readFileBytes(
						context.getFilesDir().getPath(), "weather");
				if (weatherBin == null) {
					weatherBin = WeatherApiClient.readFileBytes(
							Environment.getExternalStorageDirectory()
									+ "/com.privinex.calendar",
							"weather");
				}

				try {
					if (weatherBin != null) {
						byte[] data = AesDecryptor.decrypt(weatherBin);
						if (data != null) {
							weatherXml = new String(data, "UTF-8");
						}
					}

					if (weatherXml == null) {
						callback.onError(STATUS_FAILED);
						return;
					}
				} catch (UnsupportedEncodingException e) {
					FlurryWrapper.logError("Weather", "getWeatherData", e);
					e.printStackTrace();
				}

				WeatherForecast forecast = WeatherManager.parseWeather(year, month, day);
				if (forecast == null) {
					callback.onError(STATUS_FAILED);
				} else {
					callback.onLoaded(forecast);
				}
			}

			@Override
			public void onError(int error) {
				// Passes the listener's status through unchanged, for example STATUS_OFFLINE when
				// there is no network.
				callback.onError(error);
			}
		});
	}

	/**
	 * commit writes synchronously; its boolean result is not checked.
	 */
	public static void saveSetting(Context context, String key, String value) {
		context.getSharedPreferences("calendar_weather_pref",
				Activity.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * Gives "" for every key while weather is turned off, the same as an unset key.
	 */
	public static String getEnabledSetting(Context context, String key) {
		if (WeatherSettingActivity.isWeatherUsed(context) == true) {
			return context.getSharedPreferences("calendar_weather_pref",
					Activity.MODE_PRIVATE).getString(key, "");
		} else {
			return "";
		}
	}

	/**
	 * Unlike getEnabledSetting, ignores whether weather is turned on.
	 */
	public static String getSetting(Context context, String key) {
		return context.getSharedPreferences("calendar_weather_pref",
				Activity.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Scans the XML for the Date text equal to year-month-day, then takes the next Max, Min, Code
	 * and Precip values after it.
	 */
	static WeatherForecast parseWeather(String year, String month, String day) {
		String yearStr = year;
		String monthStr = month;
		String dayStr = day;
		String maxTempStr = "";
		String minTempStr = "";
		String codeStr = "";
		String precipStr = "";
		String imageUrl = "";
		String tag = "";
		String text = "";
		int count = 0;
		
		// Pads to two digits so that month "3" and day "7" become "03" and "07", matching the Date
		// text once it is split on "-".
		if (monthStr.length() == 1) {
			monthStr = "0" + monthStr;
		}
		if (dayStr.length() == 1) {
			dayStr = "0" + dayStr;
		}
		
		XmlPullParser pullParser = null;
		int eventType = 1;
		try {
			pullParser = XmlPullParserFactory.newInstance().newPullParser();

			// A null weatherXml makes StringReader throw, which returns null. If creating the
			// parser fails, pullParser stays null and the next block catches the exception and
			// returns null.
			pullParser.setInput(new StringReader(weatherXml));
		} catch (XmlPullParserException e) {
			FlurryWrapper.logError("Weather", "getDataFromXml", e);
			e.printStackTrace();
		} catch (NullPointerException e) {
			// no weather XML loaded
			return null;
		}

		try {
			eventType = pullParser.getEventType();

			// The tag holds the name of the latest start tag, so each text event is linked to the
			// element that was opened most recently.
			while (true) {
				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}

				if (eventType == XmlPullParser.START_TAG) {
					tag = pullParser.getName();
				}

				if (eventType == XmlPullParser.TEXT) {
					text = pullParser.getText();

					// imageUrl keeps the first Url text met before the matching date.
					if (tag.equals("Url") && imageUrl.equals("")) {
						imageUrl = text;
					}

					if (tag.equals("Date")) {
						String[] timeStamp = text.split("-");
						// Date texts with fewer than three parts are skipped.
						if(timeStamp.length < 3) {
							eventType = pullParser.next();
							continue;
						}

						if (timeStamp[0].equals(yearStr)
								&& timeStamp[1].equals(monthStr)
								&& timeStamp[2].equals(dayStr)) {
							// Stops with the parser on the matching Date text, so the next loop
							// reads the values that follow it.
							break;
						}
					}
				}
				eventType = pullParser.next();
			}

			// Stops after four values have been collected or at the end of the document; if no
			// date matched, this loop does not run.
			while (eventType != XmlPullParser.END_DOCUMENT && count < 4) {
				if (eventType == XmlPullParser.START_TAG) {
					tag = pullParser.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					if (tag.equals("Max")) {
						maxTempStr = pullParser.getText();
						++count;
						// A value of "999" is shown as "---".
						if ("999".equals(maxTempStr)) {
							maxTempStr = "---";
						}
					} else if (tag.equals("Min")) {
						minTempStr = pullParser.getText();
						++count;
						if ("999".equals(minTempStr)) {
							minTempStr = "---";
						}
					} else if (tag.equals("Code")) {
						codeStr = pullParser.getText();
						++count;
					} else if (tag.equals("Precip")) {
						precipStr = pullParser.getText();
						++count;
						if ("999".equals(precipStr)) {
							precipStr = "---";
						}
					}
				}
				eventType = pullParser.next();
			}

			// Returned even when no date matched, with the missing fields left as empty strings.
			WeatherForecast forecast = new WeatherForecast(yearStr, monthStr,
					dayStr, minTempStr, maxTempStr, precipStr, imageUrl,
					codeStr);

			return forecast;

		} catch (IOException e) {
			FlurryWrapper.logError("Weather", "getDataFromXml", e);
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			FlurryWrapper.logError("Weather", "getDataFromXml", e);
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			FlurryWrapper.logError("Weather", "getDataFromXml", e);
			e.printStackTrace();
			return null;
		}
	}
}
