/*
 * Invoked when the user confirms clearing in MemoClearDialog.
 */
package com.privinex.calendar;

interface MemoClearCallback {
	void onConfirm();
}
