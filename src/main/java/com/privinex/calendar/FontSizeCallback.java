/*
 * Receives the size MemoFontSizeDialog picked, already divided by display density, or 0.
 */
package com.privinex.calendar;

interface FontSizeCallback {
	void onSizeSelected(int sizePx);
}
