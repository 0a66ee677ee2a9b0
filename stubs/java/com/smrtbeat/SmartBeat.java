// Stand-in for the SmartBeat crash-reporting SDK's com.smrtbeat.SmartBeat (an outside service that
// no registry serves): only the members the app calls. Handled exceptions are written to the log.
package com.smrtbeat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class SmartBeat {
    private static final String TAG = "SmartBeat";

    private SmartBeat() {
    }

    public static void initAndStartSession(Application application, String apiKey) {
        Log.d(TAG, "session started");
    }

    public static void logHandledException(Context context, Throwable throwable) {
        Log.w(TAG, "handled exception", throwable);
    }
}
