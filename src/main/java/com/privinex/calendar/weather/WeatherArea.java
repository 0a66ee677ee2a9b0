/*
 * XmlResult for the GPS area response. parse collects the text of the areaCode and name elements
 * into a map, and the getters read that map back with fallbacks. The two final fields hold those
 * map keys, not the values.
 */
package com.privinex.calendar.weather;

import com.cf.common.android.XmlResult;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class WeatherArea extends XmlResult {

	public final String areaCode;
	public final String areaName;

	public WeatherArea(XmlPullParser parser) {
		super(parser);
		areaCode = "areaCode";
		areaName = "name";
	}

	@Override
	protected Map<String, Object> parse(XmlPullParser parser) {
		Map<String, Object> ret = new HashMap<String, Object>();

		try {
			int eventType = parser.getEventType();
			// Each areaCode or name start tag is read with nextText, and a later duplicate
			// overwrites the earlier value. For example, <areaCode>13</areaCode><name>X</name>
			// yields {areaCode=13, name=X}.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& "areaCode".equals(tagName)) {
						ret.put("areaCode", parser.nextText());
					}
					if (eventType == XmlPullParser.START_TAG
							&& "name".equals(tagName)) {
						ret.put("name", parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					parser.getName();
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			// On a parse error the map keeps whatever was read before the error.
			e.printStackTrace();
		}
		return ret;
	}

	public String getAreaCode() {
		if (this.getResult().containsKey(areaCode)) {
			return (String) this.getResult().get(areaCode);
		} else {

			// "-1" marks a missing area code, while getAreaName falls back to "" instead.
			return "-1";
		}
	}

	public String getAreaName() {
		if (this.getResult().containsKey(areaName)) {
			return (String) this.getResult().get(areaName);
		} else {

			return "";
		}
	}
}
