/*
 * Performs blocking HTTP GET requests with HttpURLConnection. It packs the status, the last value
 * of each header, and either the full body or the open input stream into an HttpResponse2.
 * fetchAsync runs the same fetch on a new thread and routes the response to a FetchCallback
 * according to its status. One lazily created instance holds the connect timeout and any extra
 * request headers.
 */
package com.cf.common.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpFetcher {
	
	private static HttpFetcher instance = null;
	/**
	 * Connect timeout in milliseconds, 30 seconds by default.
	 */
	private final int defaultTimeout = 30000;
	private int connectTimeout = defaultTimeout;
	private HashMap<String, String> requestHeaders = null;
	
	public static HttpFetcher getInstance() {
		if(HttpFetcher.instance != null) {
			return HttpFetcher.instance;
		} else {
			HttpFetcher.instance = new HttpFetcher();
			return HttpFetcher.instance;
		}
	}
	
	public void fetchAsync(final String tag, final String url, final boolean fetchBody, final FetchCallback callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResponse2 response = fetch(tag, url, fetchBody);
				// The callback runs on the worker thread, not the caller's, and any status other
				// than 200, including the 0 and -1 failure markers, goes to onError.
				if(response.getStatusCode() == HttpURLConnection.HTTP_OK) {
					callback.onSuccess(response);
				} else {
					callback.onError(response);
				}
			}			
		});
		thread.start();
	}
	
	public HttpResponse2 fetch(String tag, String url, boolean fetchBody) {
		HttpResponse2 retval = new HttpResponse2(this);

		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Requests an uncompressed body.
			con.setRequestProperty("Accept-Encoding", "identity");
			con.setRequestMethod("GET");
			con.setConnectTimeout(connectTimeout);
			
			// Extra headers are set after the defaults, so they can replace Accept-Encoding.
			if(requestHeaders != null) {
				Set<Map.Entry<String, String>> reqs = requestHeaders.entrySet();
				for(Map.Entry<String, String> req : reqs) {
					con.setRequestProperty(req.getKey(), req.getValue());
				}
			}
			
			con.connect();
			
			con.getHeaderFields();
			
			retval.setStatusCode(con.getResponseCode());
			retval.setStatusMessage(con.getResponseMessage());
			retval.setContentLength(con.getContentLength());
			
			Map<String, List<String>> rcvHeaders = con.getHeaderFields();
			
			if(rcvHeaders != null) {
				Set<String> rcvKeys = rcvHeaders.keySet();
				Iterator<String> iter = rcvKeys.iterator();
				HashMap<String, String> headers = new HashMap<String, String>();
				
				while(iter.hasNext()) {
					String key = iter.next();
					List<String> values = rcvHeaders.get(key);
					// Only the last value of a repeated header is kept, and a key with no values
					// maps to null.
					headers.put(key, (values != null && !values.isEmpty()) ? values.get(values.size() - 1) : null);
				}
				
				retval.setHeaders(headers);
			}
			
			InputStream is = con.getInputStream();
			// With fetchBody the whole body is read in 1024-byte chunks and the connection is
			// closed; otherwise the open stream is handed over, and the caller must read and close
			// it.
			if(is != null && fetchBody == true) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					while(true) {
						int len = is.read(buffer);
						if(len < 0) {
							break;
						} else {
							baos.write(buffer, 0, len);
						}
					}
					retval.setBody(baos.toByteArray());
				} finally {
					is.close();
					con.disconnect();
				}
			} else {
				retval.setStream(is);
			}
		} catch(MalformedURLException e) {
			// A malformed URL leaves the status at its initial 0.
			e.printStackTrace();
		} catch(IOException e) {
			// Error statuses make getInputStream throw, and the server's status is then kept; a
			// failure after a 200 is marked -1, and a failure before any response leaves 0.
			if(retval.getStatusCode() == HttpURLConnection.HTTP_OK) {
				retval.setStatusCode(-1);
			}
			e.printStackTrace();
		}
		
		return retval;
	}
	
	private HttpFetcher() {
	}
}
