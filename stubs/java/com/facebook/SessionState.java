// Stand-in for the Facebook SDK 3.x com.facebook.SessionState (sign-in service; the 3.x SDK is not
// served by a registry): the states the stand-in Session goes through.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED
}
