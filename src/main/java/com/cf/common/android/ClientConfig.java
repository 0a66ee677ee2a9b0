/*
 * Parses a client rotation configuration from an XML pull stream into two structures. One is an
 * order map holding the unixtime, order and referrer text. The other is a list of per-client maps
 * holding pkgname, service and apilevel. The base class runs parse during construction and stores
 * the returned map, which getClients and getOrder read back with empty defaults.
 */
package com.cf.common.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ClientConfig extends XmlResult {

	private final String orderKey = "order";
	private final String unixTimeKey = "unixtime";
	private final String clientKey = "client";
	private final String clientsKey = "clients";
	private final String serviceKey = "service";
	private final String pkgNameKey = "pkgname";
	private final String referrerKey = "referrer";
	private final String apiLevelKey = "apilevel";
	private final String orderTagKey = "order";
	private final String clientsTagKey = "clients";
	
	public ClientConfig(XmlPullParser parser) {
		super(parser);
	}

	@Override
	protected Map<String, Object> parse(XmlPullParser parser) throws XmlParseException {
		HashMap<String, String> order = new HashMap<String, String>();
		HashMap<String, String> cinfo = null;
		ArrayList<HashMap<String, String>> clients = new ArrayList<HashMap<String, String>>();
		HashMap<String, Object> info = new HashMap<String, Object>();

		try {
			int type = parser.getEventType();
			while(type != XmlPullParser.END_DOCUMENT) {
				if(type == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if(clientKey.equals(tag)) {
						// Each client start tag opens a fresh map for the pkgname, service and
						// apilevel tags that follow; a field tag before any client tag hits a null
						// map, which ends in XmlParseException.
						cinfo = new HashMap<String, String>();
					} else if(type == XmlPullParser.START_TAG && pkgNameKey.equals(tag)) {
						String pkgName = parser.nextText();
						cinfo.put(pkgNameKey, pkgName);
					} else if(type == XmlPullParser.START_TAG && serviceKey.equals(tag)) {
						String service = parser.nextText();
						cinfo.put(serviceKey, service);
					} else if(type == XmlPullParser.START_TAG && apiLevelKey.equals(tag)) {
						String apiLevel = parser.nextText();
						cinfo.put(apiLevelKey, apiLevel);
					} else if(type == XmlPullParser.START_TAG && unixTimeKey.equals(tag)) {
						String unixTime = parser.nextText();
						order.put(unixTimeKey, unixTime);
					} else if(type == XmlPullParser.START_TAG && orderKey.equals(tag)) {
						String corder = parser.nextText();
						order.put(orderKey, corder);
					} else if(type == XmlPullParser.START_TAG && referrerKey.equals(tag)) {
						String referrer = parser.nextText();
						order.put(referrerKey, referrer);
					}
				} else if(type == XmlPullParser.END_TAG) {
					String tag = parser.getName();
					if(clientKey.equals(tag)) {
						// A client map joins the list only at its end tag, so a client element
						// holding pkgname p adds one entry {pkgname=p}.
						clients.add(cinfo);
					} else if(clientsKey.equals(tag)) {
						// Parsing stops at the closing clients tag, and anything after it is
						// ignored.
						break;
					}
				} else if(type == XmlPullParser.END_DOCUMENT) {
					break;
				}
				type = parser.next();
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure while walking the stream, including a parser error, is replaced by
			// XmlParseException with code 501.
			throw new XmlParseException(500 + 1, "xml parse error.");
		}
		
		info.put(orderTagKey, order);
		info.put(clientsTagKey, clients);
		return info;
	}
	
	public ArrayList<HashMap<String, String>> getClients() {
		ArrayList<HashMap<String, String>> clientList = new ArrayList<HashMap<String, String>>(); 
		if(this.getResult().containsKey(clientsTagKey)) {
			// Without a clients entry the fresh empty list is returned, so callers get an empty
			// list rather than null.
			clientList = (ArrayList<HashMap<String, String>>) this.getResult().get(clientsTagKey); 
		}
		return clientList;
	}
	
	public HashMap<String, String> getOrder() {
		HashMap<String, String> order = new HashMap<String, String>(); 
		if(this.getResult().containsKey(orderTagKey)) {
			order = (HashMap<String, String>) this.getResult().get(orderTagKey); 
		}
		return order;		
	}
}
