/*
 * Mutable holder for one HTTP result filled by HttpFetcher.fetch: status code and message, content
 * length, headers, and either the body bytes or an unread input stream.
 */
package com.cf.common.android;

import java.io.InputStream;
import java.util.HashMap;

public class HttpResponse2 {

	final HttpFetcher owner;
	/**
	 * Stays 0 when no response arrived; HttpFetcher sets -1 when reading fails after a 200.
	 */
	private int statusCode = 0;
	private int contentLength = 0;
	private String statusMessage = "";
	private HashMap<String, String> headers = null;
	private byte[] body = null;
	private InputStream stream = null;
	
	public HttpResponse2(HttpFetcher owner) {
		this.owner = owner;
		this.statusCode = 0;
		this.contentLength = 0;
		this.statusMessage = "";
		// Headers start as an empty map, which setHeaders replaces as a whole.
		this.headers = new HashMap<String, String>();
		this.body = null;
		this.stream = null;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
	
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}
	
	public void setBody(byte[] body) {
		this.body = body;
	}
	
	public void setStream(InputStream stream) {
		this.stream = stream;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	public int getContentLength() {
		return contentLength;
	}
	
	/**
	 * Set when the body was not read into memory, and whoever reads it then has to close it.
	 */
	public InputStream getStream() {
		return stream;
	}
}
