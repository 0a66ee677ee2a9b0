/*
 * Wraps the Facebook SDK Session and Request classes: it opens read sessions with the two birthday
 * permissions, fetches the current user or the friend list with id, name, birthday and picture
 * fields, and turns each GraphUser into a FacebookUser. Results go back through
 * FacebookUserCallback, FriendsCallback or SessionStateCallback, with session status given as 0
 * for no session, 1 for a token and 2 for no token or a closed session. Each path that builds a
 * session makes it the active session before opening or closing it. A login is completed through
 * onActivityResult, which the calling activity must forward.
 */
package com.privinex.calendar.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privinex.calendar.Settings2;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FacebookHelper {

    /**
     * Asked for at every session open, covering the user's own birthday and friends' birthdays.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("user_birthday", "friends_birthday");

    public static void openSession(final Activity activity, final FacebookUserCallback callback) {
        Session.Builder builder = new Session.Builder(activity);
        Session session = builder.build();

        Session.OpenRequest request = new Session.OpenRequest(activity);
        request.setPermissions(PERMISSIONS);

        Session.setActiveSession(session);
        // Each status change that finds the session open saves the expiration and requests the
        // user again; this callback stays registered.
        session.addCallback(new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    Date expireDate = session.getExpirationDate();
                    if (expireDate != null) {
                        // Stored in seconds: getTime is in milliseconds, so 90,000 ms is saved as
                        // 90.
                        Settings2.load(activity).setBirthdayFacebookExpirationUnix(expireDate.getTime() / 1000);
                    }

                    requestMe(session, callback);
                }
            }
        });
        // Opened after the callback is added, so a session that opens at once is not missed.
        session.openForRead(request);
    }

    /**
     * Always reports 2. An active session is closed and its token cleared at once. Otherwise a new
     * session is built and closed, and 2 is reported only from its status callback.
     */
    public static void logout(final Activity activity, final SessionStateCallback callback) {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();

            if (callback != null) {
                callback.onResult(2);
            }
        } else {

            Session.Builder builder = new Session.Builder(activity);
            Session session = builder.build();

            Session.OpenRequest request = new Session.OpenRequest(activity);
            request.setPermissions(PERMISSIONS);

            Session.setActiveSession(session);
            session.addCallback(new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // Removed before the nested close so that the close's status change does not
                    // call this callback again.
                    session.removeCallback(this);
                    session.closeAndClearTokenInformation();

                    if (callback != null) {
                        callback.onResult(2);
                    }
                }
            });
            session.closeAndClearTokenInformation();
        }
    }

    public static void loadFriends(final Activity activity, final FriendsCallback callback) {
        // An existing active session is used as it is, whether or not it is open; otherwise a new
        // one is built and opened for read.
        if (Session.getActiveSession() != null) {
            requestFriendList(Session.getActiveSession(), callback);
        } else {
            Session.Builder builder = new Session.Builder(activity);
            Session session = builder.build();

            Session.OpenRequest request = new Session.OpenRequest(activity);
            request.setPermissions(PERMISSIONS);

            Session.setActiveSession(session);
            // Runs on every status change of the new session, open or not, and is never removed,
            // so each later change issues another friend request.
            session.addCallback(new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    requestFriendList(session, callback);
                }
            });
            session.openForRead(request);
        }
    }

    /**
     * Completes a login started by a session open and reports the outcome: 1 when the active
     * session now has a non-empty token, 2 when it has none, 0 when there is no active session.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, SessionStateCallback callback) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // keep only the lower 16 bits of the request code
            session.onActivityResult(activity, requestCode % 65536, resultCode, data);

            String token = session.getAccessToken();
            if (callback != null) {
                if (token != null && token.length() > 0) {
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
     * True only for status 2, the no-token result of logout and onActivityResult.
     */
    public static boolean isLoginFailure(int sessionStatus) {
        return sessionStatus == 2;
    }

    private static void requestMe(final Session session, final FacebookUserCallback callback) {
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // An SDK error is reported by its text, a missing user as "param_empty"; otherwise
                // a one-element list and the session's token go to onUserLoaded.
                if (response.getError() == null) {
                    if (user != null) {
                        List<FacebookUser> result = new ArrayList<FacebookUser>();
                        // The same birthday string is parsed three times, for day, month and year.
                        result.add(new FacebookUser(
                                user.getId(),
                                user.getName(),
                                FacebookUser.parseDay(user.getBirthday()),
                                FacebookUser.parseMonth(user.getBirthday()),
                                FacebookUser.parseYear(user.getBirthday())));

                        if (callback != null) {
                            callback.onUserLoaded(result, session.getAccessToken());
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

        Bundle params = request.getParameters();
        // Names the fields the Graph request returns, so birthday and picture come back with each
        // user.
        params.putString("fields", "id,name,birthday,picture");
        request.setParameters(params);
        request.executeAsync();
    }

    private static void requestFriendList(final Session session, final FriendsCallback callback) {
        Request request = Request.newMyFriendsRequest(session,
                new Request.GraphUserListCallback() {
                    @Override
                    public void onCompleted(List<GraphUser> users, Response response) {
                        // A null list gives "result_null" and an empty one "param_empty", so
                        // onFriendsLoaded only receives a non-empty list, kept in the order the
                        // SDK returned it.
                        if (users == null) {
                            if (callback != null) {
                                callback.onError("result_null");
                            }
                        } else if (users.size() <= 0) {
                            if (callback != null) {
                                callback.onError("param_empty");
                            }
                        } else {
                            List<FacebookUser> resultUsers = new ArrayList<FacebookUser>();
                            for (int i = 0; i < users.size(); i++) {
                                resultUsers.add(new FacebookUser(
                                        users.get(i).getId(),
                                        users.get(i).getName(),
                                        FacebookUser.parseDay(users.get(i).getBirthday()),
                                        FacebookUser.parseMonth(users.get(i).getBirthday()),
                                        FacebookUser.parseYear(users.get(i).getBirthday())));
                            }

                            if (callback != null) {
                                callback.onFriendsLoaded(resultUsers);
                            }
                        }
                    }
                });

        Bundle params = request.getParameters();
        params.putString("fields", "id,name,birthday,picture");
        request.setParameters(params);
        request.executeAsync();
    }
}
