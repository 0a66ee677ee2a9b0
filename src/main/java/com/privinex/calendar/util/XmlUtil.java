/*
 * Pulls the text of each element with a given tag name out of an XML string, using an
 * XmlPullParser built over a StringReader.
 */
package com.privinex.calendar.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.privinex.calendar.core.FlurryWrapper;

public class XmlUtil {

	/**
	 * 指定したタグのテキストを全て取得する.
	 * パーサーを作れなかった場合はnullを返す.
	 */
	public static List<String> getDataList(
			String xml, 
			String tagName) {
		// Null or empty xml or tagName, or no parser, gives null, while an empty list means the
		// tag never held text. A parse error stops the loop but still returns the texts found
		// before it.
		List<String> list = null;

		if (xml != null && xml.length() > 0) {
			if (tagName != null && tagName.length() > 0) {
				List<String> dataList = new ArrayList<String>();
				XmlPullParser xmlPullParser = getXmlPullParser(xml);
				if (xmlPullParser != null) {
					try {
						int eventType = xmlPullParser.getEventType();
						String currentTag = "";
						while (eventType != XmlPullParser.END_DOCUMENT) {
							if (eventType == XmlPullParser.START_TAG) {
								currentTag = xmlPullParser.getName();
							} else if (eventType == XmlPullParser.TEXT) {
								// Only the first text event after a matching start tag is kept,
								// then currentTag is cleared: for <a><b>x</b><b>y</b></a> and tag
								// b the result is [x, y].
								if (tagName.equals(currentTag)) {
									dataList.add(xmlPullParser.getText());
									currentTag = "";
								}
							}
							eventType = xmlPullParser.next();
						}
					} catch (XmlPullParserException e) {
						FlurryWrapper.logError("XmlUtil", "getDataList", e);
						e.printStackTrace();
					} catch (IOException e) {
						FlurryWrapper.logError("XmlUtil", "getDataList", e);
						e.printStackTrace();
					}
					list = dataList;
				}
			}
		}

		return list;
	}

	/**
	 * Returns null if the factory cannot be created or newPullParser gives no parser; the input is
	 * the whole string, read from its start.
	 */
	private static XmlPullParser getXmlPullParser(String xml) {
		XmlPullParser xmlPullParser = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			if (factory != null) {
				xmlPullParser = factory.newPullParser();
				if (xmlPullParser != null) {
					xmlPullParser.setInput(new StringReader(xml));
				}
			}
		} catch (XmlPullParserException e) {
			FlurryWrapper.logError("XmlUtil", "getXmlPullParser", e);
			e.printStackTrace();
		}

		return xmlPullParser;
	}
}
