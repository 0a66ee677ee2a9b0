package com.privinex.calendar.share;

/**
 * Receives the result of SessionHelper.handleLoginResult after the login activity returns.
 */
public interface StatusCallback {
    // (0: no active session / 1: access token present / 2: no access token)
    void onResult(int result);
}
