/*
 * Base for parsed XML results: the constructor runs the subclass parse and keeps its map.
 */
package com.cf.common.android;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public abstract class XmlResult {

	private Map<String, Object> result = null;
	
	public XmlResult(XmlPullParser parser) {
		try {
			// Runs before subclass field initializers; any failure leaves result null.
			result = parse(parser);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> getResult() {
		return result;
	}
	
	protected abstract Map<String, Object> parse(XmlPullParser parser) throws XmlParseException;
}
