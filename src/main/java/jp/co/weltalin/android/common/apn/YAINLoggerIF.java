package jp.co.weltalin.android.common.apn;

import android.content.Context;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Event logger that the app may pass in the EXTRA_KEY_LOGGER extra. Event ids: 1 notified,
 * 3 dialog shown, 4 confirmed, 5 declined, 6 cancelled.
 */
public interface YAINLoggerIF extends Parcelable {
    void logEvent(Context context, int eventId, HashMap<String, String> metadata);
}
