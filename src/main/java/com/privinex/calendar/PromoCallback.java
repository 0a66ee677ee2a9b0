/*
 * Result hooks for PromoManager.fetchPromosWithCallback; neither hook runs when the server returns
 * a null response.
 */
package com.privinex.calendar;

public interface PromoCallback {
    void onSuccess();
    void onFailure();
}
