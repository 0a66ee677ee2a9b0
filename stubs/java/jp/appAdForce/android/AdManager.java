// Stand-in for the F.O.X ad-conversion SDK's jp.appAdForce.android.AdManager (an outside ad
// service that no registry serves): only the members the app calls. Nothing is sent.
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AdManager {
    final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public void sendConversion() {
        Log.d("AdManager", "conversion");
    }
}
