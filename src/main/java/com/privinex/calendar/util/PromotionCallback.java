package com.privinex.calendar.util;

/**
 * Answer of the YBrowserPromotion dialog.
 */
public interface PromotionCallback {
	void onAccepted();

	void onDeclined();
}
