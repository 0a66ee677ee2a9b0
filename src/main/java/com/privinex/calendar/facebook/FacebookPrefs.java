/*
 * Reads and writes two long values, the last send date and the last send date with new, in the
 * private "facebook_birthday_pref" file; a value never written reads as 0, and each setter returns
 * whether its commit succeeded.
 */
package com.privinex.calendar.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class FacebookPrefs {
    /**
     * Static, so each new instance replaces the preferences object every instance uses.
     */
    private static SharedPreferences prefs;

    public FacebookPrefs(Context c) {
        prefs = c.getSharedPreferences("facebook_birthday_pref", Context.MODE_PRIVATE);
    }

    public boolean setLastSendDate(long val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("flag_facebook_birthday_user_senddate", val);

        return editor.commit();
    }

    public long getLastSendDate() {
        return prefs.getLong("flag_facebook_birthday_user_senddate", 0);
    }

    public boolean setLastSendDateWithNew(long val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("flag_facebook_birthday_user_senddate_with_new", val);

        return editor.commit();
    }

    public long getLastSendDateWithNew() {
        return prefs.getLong("flag_facebook_birthday_user_senddate_with_new", 0);
    }
}
