/*
 * A lazily created single XmlLoader fetches the GPS area XML and parses it into a WeatherArea. The
 * areaCode field holds the whole request URL that buildUrl returns, so setAreaCode must run before
 * load. load wraps the caller's callback in a GpsAreaCallbackAdapter before handing it to loadXml.
 */
package com.privinex.calendar.weather;

import android.content.Context;

import com.cf.common.android.XmlLoader;
import com.cf.common.android.XmlResult;

import org.xmlpull.v1.XmlPullParser;

public class GpsAreaLoader extends XmlLoader {

	private static GpsAreaLoader instance = null;

	private final String fileName = "gpsarea.xml";
	private String areaCode = "";

	private GpsAreaLoader() {

	}

	public static GpsAreaLoader getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new GpsAreaLoader();
		return instance;
	}

	@Override
	protected String buildUrl() {
		return areaCode;
	}

	@Override
	protected String getFallbackFileName() {
		return fileName;
	}

	@Override
	protected XmlResult parse(XmlPullParser parser) {
		return new WeatherArea(parser);
	}

	public void load(Context context, WeatherAreaCallback callback,
			boolean forceRefresh) {
		GpsAreaCallbackAdapter adapter = new GpsAreaCallbackAdapter(this,
				context, callback);

		super.loadXml(context, adapter, forceRefresh);
	}

	public void setAreaCode(String param) {
		areaCode = param;
	}

}
