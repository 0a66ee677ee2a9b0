// Stand-in for the F.O.X SDK's jp.appAdForce.android.LtvManager (an outside ad service that no
// registry serves): only the members the app calls. Nothing is sent.
package jp.appAdForce.android;

import android.util.Log;

public class LtvManager {
    final AdManager manager;

    public LtvManager(AdManager manager) {
        this.manager = manager;
    }

    public void sendLtvConversion(int conversionId) {
        Log.d("LtvManager", "ltv conversion " + conversionId);
    }
}
