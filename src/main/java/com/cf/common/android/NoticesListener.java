/*
 * Receives the start, progress, parsed notices result or failure of a notices load.
 */
package com.cf.common.android;

public interface NoticesListener {

	public void onStart();
	
	public void onProgress(int percent);
	
	public void onSuccess(NoticesResult result);
	
	public void onFailure();
}
