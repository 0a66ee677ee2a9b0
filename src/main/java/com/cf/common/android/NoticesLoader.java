/*
 * Lazily created single loader that gives XmlLoader the notices list URL, a fallback file name and
 * a NoticesResult parser, and starts loads whose results pass through NoticesLoadCallback.
 */
package com.cf.common.android;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

public class NoticesLoader extends XmlLoader {

	private final String defaultBaseUrl = "http://service.example/information/1.0.0/xml/android/";
	private final String urlPath = "/information/1.0.0/xml/android/";
	/**
	 * The fallback name already ends in .xml, while fileName gets that suffix from buildUrl.
	 */
	private final String noticesFileName = "notices_list.xml"; 
	private static NoticesLoader instance = null;
	private String fileName = "";
	private String hostOverride = "";
	
	public static NoticesLoader getInstance() {
		if(NoticesLoader.instance != null) {
			return NoticesLoader.instance;
		} else {
			NoticesLoader.instance = new NoticesLoader();
			return NoticesLoader.instance;
		}
	}	
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setHostOverride(String hostOverride) {
		this.hostOverride = hostOverride;
	}
	
	@Override
	protected String buildUrl() {
		String url;
		// A non-empty host override keeps the same path; with override H and file name news the
		// URL is H + urlPath + "news.xml", otherwise the default base is used.
		if(!"".equals(hostOverride)) {
			url = hostOverride + urlPath + fileName + ".xml";
		} else {
			url = defaultBaseUrl + fileName + ".xml";
		}
		return url;
	}
	
	@Override
	protected String getFallbackFileName() {
		return noticesFileName;
	}
	
	@Override
	protected XmlResult parse(XmlPullParser parser) {
		return new NoticesResult(parser);
	}
	
	/**
	 * Wraps the listener so that a successful load also stores the received version name.
	 */
	public void load(Context context, NoticesListener listener, boolean forceEnableStorage) {
		loadXml(context, new NoticesLoadCallback(this, context, listener), forceEnableStorage);
	}
	
	private NoticesLoader() {
	}	
}
