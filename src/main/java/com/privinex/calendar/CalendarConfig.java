/*
 * Lazily created singleton loader for the calendar XML, built on XmlLoader. load wraps the
 * listener in ConfigCallbackAdapter, and the hooks supply the URL, a fallback file name and a
 * ServerResponse parser. The id and base override are static, so they apply to every load and must
 * be set beforehand.
 */
package com.privinex.calendar;

import android.content.Context;

import com.cf.common.android.XmlLoader;
import com.cf.common.android.XmlResult;

import org.xmlpull.v1.XmlPullParser;

public class CalendarConfig extends XmlLoader {

	private final String baseUrl = "http://calendar.example/petacal_fe/public/index.php/induction/android/";
	private final String path = "/petacal_fe/public/index.php/induction/android/";
	private final String fileName = "calendar.xml";
	private static String calendarId = "";

	private static String baseUrlOverride = "";
	
	private CalendarConfig() {
	}

	private static CalendarConfig instance = null;

	public static CalendarConfig getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new CalendarConfig();
		return instance;
	}

	public static void setCalendarId(String calendarId) {
		CalendarConfig.calendarId = calendarId;
	}
	
	public static void setBaseUrlOverride(String baseUrl) {
		baseUrlOverride = baseUrl;
	}

	@Override
	protected String buildUrl() {
		// With no override, the id and ".xml" follow the fixed base URL. With override X and id
		// 42, the result is X, then the path, then 42.xml.
		if ("".equals(baseUrlOverride)) {
			return baseUrl + calendarId + ".xml";
		} else {
			return baseUrlOverride + path + calendarId + ".xml";
		}
	}

	@Override
	protected String getFallbackFileName() {
		return fileName;
	}

	@Override
	protected XmlResult parse(XmlPullParser pullParser) {
		return new ServerResponse(pullParser);
	}

	public void load(Context context, ConfigListener listener, boolean isDebug) {
		super.loadXml(context, new ConfigCallbackAdapter(this, context, listener), isDebug);
	}
}
