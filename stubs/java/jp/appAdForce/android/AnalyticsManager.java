// Stand-in for the F.O.X SDK's jp.appAdForce.android.AnalyticsManager (an outside ad service that
// no registry serves): only the member the app calls. Nothing is sent.
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AnalyticsManager {

    public static void sendStartSession(Context context) {
        Log.d("AnalyticsManager", "start session");
    }
}
