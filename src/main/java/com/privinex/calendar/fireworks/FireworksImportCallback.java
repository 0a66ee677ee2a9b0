/*
 * Reports how a fetch or import ended: completed, failed, or nothing found.
 */
package com.privinex.calendar.fireworks;

public interface FireworksImportCallback {
	abstract void onCompleted();

	abstract void onFailed();

	abstract void onNoEvents();
}
