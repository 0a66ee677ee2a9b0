// Stand-in for the Facebook SDK 3.x com.facebook.model.GraphUser (sign-in service): the user
// fields the app reads.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    /** "MM/dd/yyyy", "MM/dd" or null, as the Graph API gives it. */
    String getBirthday();
}
