/*
 * Receives a fetched HttpResponse2; fetchAsync calls onSuccess only for status 200.
 */
package com.cf.common.android;

public interface FetchCallback {

	public void onError(HttpResponse2 response);
	
	public void onSuccess(HttpResponse2 response);
}
