/*
 * Receives the converted friend list, or an error text when loading fails.
 */
package com.privinex.calendar.facebook;

import java.util.List;

public interface FriendsCallback {
    void onFriendsLoaded(List<FacebookUser> friends);

    void onError(String errorMessage);
}
