/*
 * Receives the signed-in user with its access token, or an error.
 */
package com.privinex.calendar.facebook;

import java.util.List;

public interface FacebookUserCallback {
    void onUserLoaded(List<FacebookUser> result, String accessToken);

    void onError(String errorMessage);
}
