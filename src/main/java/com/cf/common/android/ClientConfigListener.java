/*
 * Receives the start, progress, parsed result or failure of a client configuration load.
 */
package com.cf.common.android;

public interface ClientConfigListener {
	public void onStart();
	
	public void onProgress(int percent);
	
	public void onSuccess(ClientConfig result);
	
	public void onFailure();
}
