/*
 * Parses version information and a list of notices from an XML pull stream. The vername,
 * forceverup, notification, howtoversion and seleneflg tags go into one version map. Each notice
 * element becomes a map of title, text, year, month and day, which is appended to a list when the
 * element closes. The base constructor stores the resulting map, and getVerInfo and getNotices
 * read it back with empty defaults.
 */
package com.cf.common.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class NoticesResult extends XmlResult {

	private final String verNameKey = "vername";
	private final String forceVerUpKey = "forceverup";
	private final String notificationKey = "notification";
	private final String howToVersionKey = "howtoversion";
	private final String seleneFlgKey = "seleneflg";
	private final String noticeKey = "notice";
	private final String noticesKey = "notices";
	private final String titleKey = "title";
	private final String textKey = "text";
	private final String yearKey = "year";
	private final String monthKey = "month";
	private final String dayKey = "day";
	
	public NoticesResult(XmlPullParser parser) {
		super(parser);
	}

	@Override
	protected Map<String, Object> parse(XmlPullParser parser) throws XmlParseException {
		HashMap<String, String> verInfo = new HashMap<String, String>();
		HashMap<String, String> ninfo = null;
		ArrayList<HashMap<String, String>> notices = new ArrayList<HashMap<String, String>>();
		HashMap<String, Object> info = new HashMap<String, Object>();

		try {
			int type = parser.getEventType();
			while(type != XmlPullParser.END_DOCUMENT) {
				if(type == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// Version tags are matched wherever they appear, since they are checked first
					// and need no enclosing element; a later duplicate overwrites the earlier
					// value.
					if(verNameKey.equals(tag)) {
						String verName = parser.nextText();
						verInfo.put(verNameKey, verName);
					} else if(forceVerUpKey.equals(tag)) {
						String forceVerUp = parser.nextText();
						verInfo.put(forceVerUpKey, forceVerUp);
					} else if(notificationKey.equals(tag)) {
						String notification = parser.nextText();
						verInfo.put(notificationKey, notification);
					} else if(howToVersionKey.equals(tag)) {
						String howToVersion = parser.nextText();
						verInfo.put(howToVersionKey, howToVersion);
					} else if(seleneFlgKey.equals(tag)) {
						String seleneFlg = parser.nextText();
						verInfo.put(seleneFlgKey, seleneFlg);
					} else if(noticeKey.equals(tag)) {
						// Each notice start tag opens a fresh map for the fields that follow; a
						// field tag before any notice tag hits a null map and ends in
						// XmlParseException.
						ninfo = new HashMap<String, String>();
					} else if(type == XmlPullParser.START_TAG && titleKey.equals(tag)) {
						String title = parser.nextText();
						ninfo.put(titleKey, title);
					} else if(type == XmlPullParser.START_TAG && textKey.equals(tag)) {
						String text = parser.nextText();
						ninfo.put(textKey, text);
					} else if(type == XmlPullParser.START_TAG && yearKey.equals(tag)) {
						String year = parser.nextText();
						ninfo.put(yearKey, year);
					} else if(type == XmlPullParser.START_TAG && monthKey.equals(tag)) {
						String month = parser.nextText();
						ninfo.put(monthKey, month);
					} else if(type == XmlPullParser.START_TAG && dayKey.equals(tag)) {
						String day = parser.nextText();
						ninfo.put(dayKey, day);
					}
				} else if(type == XmlPullParser.END_TAG) {
					String tag = parser.getName();
					if(noticeKey.equals(tag)) {
						// A notice joins the list only at its end tag, so a notice holding title T
						// and day 5 adds one entry {title=T, day=5}.
						notices.add(ninfo);
					} else if(noticesKey.equals(tag)) {
						// Parsing stops at the closing notices tag, and anything later is ignored.
						break;
					}
				} else if(type == XmlPullParser.END_DOCUMENT) {
					break;
				}
				type = parser.next();
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Any exception while walking the stream is replaced by XmlParseException with code
			// 501.
			throw new XmlParseException(500 + 1, "xml parse error.");
		}
		
		// These two keys must match the ones getVerInfo and getNotices look up.
		info.put("verinfo", verInfo);
		info.put(noticesKey, notices);
		return info;
	}
	
	public ArrayList<HashMap<String, String>> getNotices() {
		ArrayList<HashMap<String, String>> noticesList = new ArrayList<HashMap<String, String>>(); 
		if(this.getResult().containsKey(noticesKey)) {
			noticesList = (ArrayList<HashMap<String, String>>) this.getResult().get(noticesKey); 
		}
		return noticesList;
	}
	
	public HashMap<String, String> getVerInfo() {
		HashMap<String, String> verInfo = new HashMap<String, String>(); 
		// Returns an empty map when no version entry exists, so callers can call get on the map
		// without checking it for null.
		if(this.getResult().containsKey("verinfo")) {
			verInfo = (HashMap<String, String>) this.getResult().get("verinfo"); 
		}
		return verInfo;		
	}
}
