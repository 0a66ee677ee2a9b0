/*
 * Receives the outcome of a login: an access token or an error text.
 */
package com.privinex.calendar.share;

public interface LoginCallback {
    void onSuccess(String token);

    void onError(String error);
}
