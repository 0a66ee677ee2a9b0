/*
 * Lifecycle events of an XML load: start, progress, parsed result, failure.
 */
package com.cf.common.android;

public interface LoadCallback {
	public void onStart();
	
	public void onProgress(int percent);
	
	public void onSuccess(XmlResult result);
	
	public void onFailure();
}
