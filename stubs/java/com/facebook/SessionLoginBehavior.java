// Stand-in for the Facebook SDK 3.x com.facebook.SessionLoginBehavior (sign-in service): the
// value the app passes; the stand-in has one way to sign in.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
