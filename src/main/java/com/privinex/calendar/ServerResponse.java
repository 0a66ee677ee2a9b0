/*
 * Parses the server's XML into a map holding the top-level version and cpiversion strings, a
 * status entry and a list of item maps. parse first skips to the first closing status tag. It then
 * fills the current item from its child tags, gathering app_datum maps into a list stored on the
 * item under "package", and stops at the closing result tag. The getters read values back from
 * getResult() with defaults.
 */
package com.privinex.calendar;

import com.cf.common.android.XmlResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ServerResponse extends XmlResult {
	public ServerResponse(XmlPullParser pullParser) {
		super(pullParser);
	}

	/**
	 * XMLからHashMapに値を設定
	 */
	@Override
	protected Map<String, Object> parse(XmlPullParser pullParser) {
		// Example: a status element, then version 3, then one item with app_name A whose app_data
		// holds one app_datum with app_package p. This yields version "3" and one item
		// {app_name=A, package=[{package=p}]}. The item's "package" holds a list, while each
		// datum's holds a string.
		String tag = null;
		HashMap<String, String> status = new HashMap<String, String>();
		HashMap<String, Object> item = null;
		ArrayList<HashMap<String, Object>> itemAry = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> result = new HashMap<String, Object>();

		ArrayList<HashMap<String, String>> appDataAry = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> appDatum = new HashMap<String, String>();
		try {
			XmlPullParser parser = pullParser;
			int event = parser.getEventType();
			// Skips up to and including the first closing status tag; without one, it reaches
			// END_DOCUMENT and the second loop never runs.
			while (event != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();
				if (event == XmlPullParser.END_TAG && statusTag.equals(tag)) {
					break;
				}
				event = parser.next();
			}

			while (event != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();

				// nextText returns the element's text and leaves the parser on its end tag, which
				// next() at the bottom steps past, so the end-tag checks below never see these
				// text elements.
				if (event == XmlPullParser.START_TAG
						&& versionKey.equals(tag)) {
					// A version before the first item start goes to the document; after that,
					// every version goes to the most recent item, even one already closed.
					if (item == null) {
						result.put(versionKey, parser.nextText());
					} else {
						item.put("CLIENT_KEY_XML_TAG_VERSION",
								parser.nextText());
					}

					// CPIバージョン取得
				} else if (event == XmlPullParser.START_TAG
						&& cpiVersionKey.equals(tag)) {
					result.put(cpiVersionKey, parser.nextText());

				} else if (event == XmlPullParser.START_TAG
						&& (itemTag).equals(tag)) {
					// Item-level tags before the first item start hit a null item, and the
					// NullPointerException ends parsing through the catch below, keeping what was
					// gathered.
					item = new HashMap<String, Object>();
				} else if (event == XmlPullParser.START_TAG
						&& appNameTag.equals(tag)) {
					item.put(appNameTag, parser.nextText());
					// Each app_name starts a fresh datum list, so an item's datums are those seen
					// since its last app_name.
					appDataAry = new ArrayList<HashMap<String, String>>();
				} else if (event == XmlPullParser.START_TAG
						&& statusTag.equals(tag)) {
					item.put(statusKey, parser.nextText());
				} else if (event == XmlPullParser.START_TAG
						&& "list_status".equals(tag)) {
					item.put("list_status", parser.nextText());
				} else if (event == XmlPullParser.START_TAG
						&& "weather_status".equals(tag)) {
					item.put("weather_status", parser.nextText());
				} else if (event == XmlPullParser.START_TAG
						&& "interval".equals(tag)) {
					item.put("interval", parser.nextText());
				} else if (event == XmlPullParser.START_TAG
						&& "start_date".equals(tag)) {
					item.put("start_date", parser.nextText());
				} else if (event == XmlPullParser.START_TAG
						&& appDatumTag.equals(tag)) {
					appDatum = new HashMap<String, String>();
				} else if (event == XmlPullParser.START_TAG
						&& appPackageTag.equals(tag)) {
					appDatum.put("package", parser.nextText());
				} else if ((event == XmlPullParser.START_TAG)
						&& textTag.equals(tag)) {
					appDatum.put("text", parser.nextText());
				} else if ((event == XmlPullParser.START_TAG)
						&& urlTag.equals(tag)) {
					appDatum.put("url", parser.nextText());
				} else if ((event == XmlPullParser.START_TAG)
						&& actionTag.equals(tag)) {
					appDatum.put("action", parser.nextText());

				} else if ((event == XmlPullParser.START_TAG)
						&& "sname".equals(tag)) {
					item.put("CLIENT_KEY_XML_TAG_SNAME",
							parser.nextText());
				} else if ((event == XmlPullParser.START_TAG)
						&& "imgname".equals(tag)) {
					item.put("CLIENT_KEY_XML_TAG_IMGNAME",
							parser.nextText());
				} else if ((event == XmlPullParser.START_TAG)
						&& "flag".equals(tag)) {
					item.put("CLIENT_KEY_XML_TAG_FLAG",
							parser.nextText());
				} else if ((event == XmlPullParser.START_TAG)
						&& "startdate".equals(tag)) {
					item.put("CLIENT_KEY_XML_TAG_STARTDATE",
							parser.nextText());
				} else if ((event == XmlPullParser.START_TAG)
						&& "enddate".equals(tag)) {
					item.put("CLIENT_KEY_XML_TAG_ENDDATE",
							parser.nextText());
				} else if ((event == XmlPullParser.START_TAG)
						&& "actiontype".equals(tag)) {
					item.put("CLIENT_KEY_XML_TAG_ACTIONTYPE",
							parser.nextText());
				} else if ((event == XmlPullParser.START_TAG)
						&& "siteurl".equals(tag)) {
					item.put("CLIENT_KEY_XML_TAG_SITEURL",
							parser.nextText());
				} else if ((event == XmlPullParser.START_TAG)
						&& "urlscheme".equals(tag)) {
					item.put("CLIENT_KEY_XML_TAG_URLSCHEME",
							parser.nextText());
				} else if (event == XmlPullParser.END_TAG
						&& itemTag.equals(tag)) {
					// Added by reference; the map stays the current item until the next item
					// start.
					itemAry.add(item);
				} else if (event == XmlPullParser.END_TAG
						&& appDatumTag.equals(tag)) {
					appDataAry.add(appDatum);
				} else if (event == XmlPullParser.END_TAG
						&& appDataTag.equals(tag)) {
					// Stored under the same "package" key that each datum uses for its app_package
					// text.
					item.put("package", appDataAry);
				} else if (event == XmlPullParser.END_TAG
						&& resultTag.equals(tag)) {
					break;
				}

				event = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placed after the try, so even a failed parse returns status and result entries.
		result.put(statusKey, status);
		result.put(resultKey, itemAry);

		return result;
	}

	/**
	 * 取得結果を返す
	 */
	public ArrayList<HashMap<String, Object>> getResults() {
		// Falls back to an empty list when the map has no result entry; the cast is unchecked.
		ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
		if (getResult().containsKey(resultKey)) {
			results = (ArrayList<HashMap<String, Object>>) getResult().get(
					resultKey);
		}
		return results;
	}

	/**
	 * バージョンの取得
	 */
	public String getVersion() {
		// "0" when no document-level version was parsed.
		String version = "0";
		if (getResult().containsKey(versionKey)) {
			version = (String) getResult().get(versionKey);
		}
		return version;
	}

	/**
	 * CPIバージョンの取得
	 */
	public String getCpiVersion() {
		String version = "0";
		if (getResult().containsKey(cpiVersionKey)) {
			version = (String) getResult().get(cpiVersionKey);
		}
		return version;
	}

	/**
	 * Element names matched while parsing.
	 */
	public final String statusTag = "status";
	public final String actionTag = "action";
	public final String urlTag = "url";
	public final String textTag = "text";
	public final String cpiTag = "cpi";
	public final String appPackageTag = "app_package";
	public final String appDatumTag = "app_datum";
	private final String resultTag = "result";
	private final String itemTag = "item";
	private final String codeTag = "code";
	private final String messageTag = "message";

	public final String appNameTag = "app_name";
	private final String appDataTag = "app_data";

	private final String cpiVersionTag = "cpiversion";

	/**
	 * Keys of the top-level result map; versionKey and cpiVersionKey double as element names that
	 * parse matches.
	 */
	private final String statusKey = "status";
	private final String resultKey = "result";
	private final String versionKey = "version";
	private final String cpiVersionKey = "cpiversion";

}
