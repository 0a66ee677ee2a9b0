/*
 * Logs a user in through the Facebook SDK session API and reports the outcome through two callback
 * styles. login builds a session with birthday read permissions, makes it the active session and
 * opens it; once it opens, requestUserInfo fetches the user's profile and hands the session's
 * access token to the LoginCallback. The calling activity must forward its activity result to
 * handleLoginResult. That method finds the same session through the shared active-session slot and
 * reports a numeric status to a StatusCallback.
 */
package com.privinex.calendar.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

public class SessionHelper {
    /**
     * Birthday permissions for the user and for friends, requested when the session opens for
     * read.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("user_birthday", "friends_birthday");;

    public static void login(final Activity activity, final LoginCallback callback) {
        Session session = new Session.Builder(activity).build();
        Session.OpenRequest request = new Session.OpenRequest(activity);

        request.setPermissions(READ_PERMISSIONS);

        // Registered as active before opening, so that handleLoginResult can later find this
        // session through Session.getActiveSession().
        Session.setActiveSession(session);

        // Runs on state changes until the session opens or closes; only opened states trigger the
        // user request, so a failed or closed session reports nothing here.
        session.addCallback(new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception error) {
                if (session.isOpened() || session.isClosed()) {
                    // Removing itself on a final state keeps a later state change from firing a
                    // second user request for the same login.
                    session.removeCallback(this);
                }
                // Fetch the user once the session has been opened
                if (session.isOpened()) {
                    requestUserInfo(session, callback);
                }
            }
        });

        // Opened after the callback is added, so a session that opens at once is not missed.
        session.openForRead(request);
    }

    /**
     * Must be called from the activity's result handler after login. It reports 0 when no session
     * is active, 1 when the session holds a non-empty access token and 2 otherwise, and does
     * nothing when the callback is null.
     */
    public static void handleLoginResult(Activity activity, int requestCode, int resultCode,
            Intent data, StatusCallback callback) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Only the low 16 bits of the request code are passed on to the session; for example,
            // 65537 becomes 1.
            session.onActivityResult(activity, requestCode % 65536, resultCode, data);
            // The token is read after the result has been applied, so it reflects the outcome of
            // this login attempt.
            String accessToken = session.getAccessToken();
            if (callback != null) {
                if (accessToken != null && accessToken.length() > 0) {
                    if (callback != null) {
                        callback.onResult(1);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(2);
                    }
                }
            }
        } else {
            if (callback != null) {
                callback.onResult(0);
            }
        }
    }

    /**
     * Runs the profile request asynchronously, so the callback fires later on completion rather
     * than before this method returns.
     */
    static void requestUserInfo(final Session session, final LoginCallback callback) {
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // An error response goes to onError with the error's text, and a success with no
                // user reports param_empty.
                if (response.getError() == null) {
                    if (user != null) {
                        if (callback != null) {
                            // The session's token is passed on, not the fetched user; the user
                            // only has to be non-null.
                            callback.onSuccess(session.getAccessToken());
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("param_empty");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getError().toString());
                    }
                }
            }
        });

        // The request's own parameters are read, extended with the field list and set back, so any
        // parameters it already holds are kept.
        Bundle params = request.getParameters();

        params.putString("fields", "id,name,birthday,picture");

        request.setParameters(params);

        request.executeAsync();
    }
}
