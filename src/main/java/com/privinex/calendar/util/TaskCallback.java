/*
 * Single-method callback a caller implements to learn that a task completed.
 */
package com.privinex.calendar.util;

public interface TaskCallback {
	void onComplete();
}
