/*
 * Receives birthday schedule rebuild progress counts and the completion signal.
 */
package com.privinex.calendar.facebook;

public interface ProgressListener {
	public void onProgress(long count, long total);

	public void onFinished();
}
