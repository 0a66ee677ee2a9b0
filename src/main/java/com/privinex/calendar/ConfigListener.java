/*
 * Receives start, error code, parsed response and failure events from a config load.
 */
package com.privinex.calendar;

public interface ConfigListener {
	public void onStart();
	public void onError(int errorCode);
	public void onSuccess(ServerResponse serverResponse);
	public void onFailure();
}
