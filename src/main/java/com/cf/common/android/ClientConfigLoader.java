/*
 * Lazily created single loader that gives XmlLoader the client configuration URL, a fallback file
 * name and a ClientConfig parser, and starts loads whose results pass through
 * ClientConfigLoadCallback.
 */
package com.cf.common.android;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

public class ClientConfigLoader extends XmlLoader {

	private final String baseUrl = "http://service.example/cpiad/1.0.0/xml/android/";
	private final String urlPath = "/cpiad/1.0.0/xml/android/";
	private static ClientConfigLoader instance = null;
	private String fileName = "";
	private String hostOverride = "";
	
	public static ClientConfigLoader getInstance() {
		if(ClientConfigLoader.instance != null) {
			return ClientConfigLoader.instance;
		} else {
			ClientConfigLoader.instance = new ClientConfigLoader();
			return ClientConfigLoader.instance;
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
		// A non-empty host override keeps the same path; with override H and file name cfg the URL
		// is H + urlPath + "cfg.xml", otherwise the fixed base is used.
		if(!"".equals(hostOverride)) {
			url = hostOverride + urlPath + fileName + ".xml";
		} else {
			url = baseUrl + fileName + ".xml";
		}
		return url;
	}
	
	@Override
	protected String getFallbackFileName() {
		return "cpiad_info.xml";
	}
	
	@Override
	protected XmlResult parse(XmlPullParser parser) {
		return new ClientConfig(parser);
	}
	
	/**
	 * Wraps the listener so that a successful load also refreshes the stored rotation order in
	 * preferences.
	 */
	public void load(Context context, ClientConfigListener listener, boolean forceEnableStorage) {
		loadXml(context, new ClientConfigLoadCallback(this, context, listener), forceEnableStorage);
	}
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private ClientConfigLoader() {
	}	
}
