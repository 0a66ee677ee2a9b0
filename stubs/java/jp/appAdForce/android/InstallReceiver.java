// Stand-in for the F.O.X SDK's jp.appAdForce.android.InstallReceiver (an outside ad service that
// no registry serves): the install-referrer receiver, which ignores what it receives.
package jp.appAdForce.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
