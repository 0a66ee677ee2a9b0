// Stand-in for the maker's browser-cookie SDK's jp.co.weltalin.bcookie.BCookieProvider (an outside
// analytics identity service): there is no such cookie here, so it gives null and no cookie is
// sent.
package jp.co.weltalin.bcookie;

import android.content.Context;

public final class BCookieProvider {
    private static final BCookieProvider instance = new BCookieProvider();

    private BCookieProvider() {
    }

    public static BCookieProvider getInstance() {
        return instance;
    }

    public String getBCookie(Context context) {
        return null;
    }
}
