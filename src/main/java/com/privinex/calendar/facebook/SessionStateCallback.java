package com.privinex.calendar.facebook;

/**
 * Receives the status codes that FacebookHelper reports.
 */
public interface SessionStateCallback {
    // 0: no active session, 1: access token present, 2: no token or session closed
    void onResult(int sessionStatus);
}
