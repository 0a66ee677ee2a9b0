/*
 * Receiver that acts only when the broadcast's data names this app's own package. It then opens
 * the stamp database and shifts the stored pair of app version codes.
 */
package com.privinex.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privinex.calendar.database.StampDatabase;
import com.privinex.calendar.util.AppPrefs;

public class UpdatePackageReciever
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      Log.i("UpdatePackageReciever", "Start");
      // Only react to updates of this app's own package
      if (intent.getDataString().equals("package:" + context.getPackageName()))
      {
        StampDatabase.openDatabase(context);
        AppPrefs prefs = new AppPrefs(context);
        // Element 0 of the stored pair becomes element 1, and the fixed 136 becomes the new
        // element 0. For example, [134, 130] turns into [136, 134].
        int preVersionCode = prefs.getAppVersionCodes()[0];
        Log.i("UpdatePackageReciever", "preVersionCode=" + preVersionCode);
        // The logged current codes are constants, not values read from the package.
        Log.i("UpdatePackageReciever", "curVersionCode=" + 136);
        Log.i("UpdatePackageReciever", "curVersionCode-2=" + 134);
        prefs.setAppVersionCodes(new int[] { 136, preVersionCode });
      }
    }
    catch (Exception e)
    {
      Log.e("UpdatePackageReciever", e.getMessage());
    }
  }
}
