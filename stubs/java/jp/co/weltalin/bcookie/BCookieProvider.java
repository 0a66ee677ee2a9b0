// Stand-in for the maker's B-cookie SDK (jp.co.weltalin.bcookie.BCookieProvider), which no registry
// serves. The device holds no B cookie, so none is sent.
package jp.co.weltalin.bcookie;

import android.content.Context;

public class BCookieProvider {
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
