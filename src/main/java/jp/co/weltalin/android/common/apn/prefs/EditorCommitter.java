package jp.co.weltalin.android.common.apn.prefs;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * Saves an editor asynchronously where the platform can (apply, from API 9), else synchronously.
 */
public class EditorCommitter {

    public static void commit(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
