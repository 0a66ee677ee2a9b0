// Stand-in for the Facebook SDK 3.x com.facebook.SessionDefaultAudience (sign-in service): the
// value the app passes.
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
