// Stand-in for the Facebook SDK 3.x com.facebook.Session (a sign-in service, not rebuilt; the 3.x
// SDK is not served by a registry): a plain sign-in that opens for the local user with a token of
// its own and grants the permissions asked for. State changes reach the callbacks on the main
// thread, after the call that caused them, as with the SDK's login screen. Graph requests made
// with the session go over HTTP (see Request).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {
    /** Lifetime of a token, as for a long-lived Facebook token. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static Session activeSession = null;
    /** Permissions granted to the app; kept for the next session, as the SDK's token cache does. */
    private static final List<String> granted = new ArrayList<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private String accessToken = null;
    private Date expirationDate = null;

    Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public void openForRead(OpenRequest request) {
        permissions.addAll(request.permissions);
        keepGranted();
        accessToken = "local-" + UUID.randomUUID();
        expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        changeState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        keepGranted();
        changeState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        expirationDate = null;
        permissions.clear();
        synchronized (granted) {
            granted.clear();
        }
        changeState(SessionState.CLOSED);
    }

    /** No login screen is shown, so there is no result to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    private void keepGranted() {
        synchronized (granted) {
            for (String permission : permissions) {
                if (!granted.contains(permission)) {
                    granted.add(permission);
                }
            }
        }
    }

    /** Reaches the callbacks added before the change, as the SDK's own notice does. */
    private void changeState(final SessionState newState) {
        state = newState;
        final List<StatusCallback> copy;
        synchronized (callbacks) {
            copy = new ArrayList<StatusCallback>(callbacks);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : copy) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            Session session = new Session();
            synchronized (granted) {
                session.permissions.addAll(granted);
            }
            return session;
        }
    }

    public static class OpenRequest {
        List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }

        public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }
    }
}
