/*
 * Callback for dialog outcomes: positive, negative and neutral buttons, and cancellation.
 */
package com.privinex.calendar.util;

public interface DialogListener {
	void onPositive();
	void onNegative();
	void onCancel();
	void onNeutral();
}
