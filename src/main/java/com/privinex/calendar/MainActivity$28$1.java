/*
 * Runnable posted through mainHandler with a notices result; it refreshes the banner via
 * setupHyokoPeta and runs the version check. When no newer version exists, it sets the app-version
 * flag to 1. When a newer version exists and shouldNotify is false, it sets the flag to 0 and then
 * shows a forced-update dialog or posts a store notification. When a newer version exists and
 * shouldNotify is true, nothing changes. Any exception is logged through FlurryWrapper and
 * printed.
 */
package com.privinex.calendar;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cf.common.android.NoticesResult;
import com.cf.common.android.VersionChecker;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.settings.SettingsPreferences;

class MainActivity$28$1
  implements Runnable
{
  final MainActivity$28 callback;
  final NoticesResult result;

  MainActivity$28$1(MainActivity$28 callback, NoticesResult result)
  {
    this.callback = callback;
    this.result = result;
  }

  @Override
  public void run()
  {
    try
    {
      // A null result does nothing; a loaded notices file also shows the banner.
      if (this.result != null)
      {
        this.callback.activity.setupHyokoPeta();
        VersionChecker checker = new VersionChecker(this.callback.activity.getApplicationContext(), this.result);
        if (!checker.isNewerVersionAvailable())
        {
          SettingsPreferences.setAppVersion(this.callback.activity, 1);
        }
        else if (!checker.shouldNotify())
        {
          SettingsPreferences.setAppVersion(this.callback.activity, 0);
          if (checker.isForceUpdate())
          {
            View view = LayoutInflater.from(this.callback.activity.getApplicationContext()).inflate(R.layout.shortcut_dialog, null);
            ((TextView)view.findViewById(R.id.short_cut_dialog_msg)).setText(this.callback.activity.getApplicationContext().getString(R.string.force_versionup_msg));
            // The dialog cannot be cancelled, so it closes only through its update button, which
            // opens the store page.
            new AlertDialog.Builder(this.callback.activity).setView(view).setCancelable(false).setPositiveButton(this.callback.activity.getApplicationContext().getString(R.string.update_btn_label), new MainActivity$28$1$1(this)).show();
          }
          else
          {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + this.callback.activity.getPackageName()));
            // An existing matching pending intent takes this intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.callback.activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.callback.activity.getApplicationContext());
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(this.callback.activity.getApplicationContext().getString(R.string.app_name));
            builder.setContentText(this.callback.activity.getApplicationContext().getString(R.string.versionup_msg));
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // Notification id 0 replaces an earlier one posted with the same id, and auto-cancel
            // removes it once tapped.
            NotificationManagerCompat.from(this.callback.activity.getApplicationContext()).notify(0, builder.build());
            // Marked only after the notification is posted, so an exception before this point
            // leaves it unmarked.
            checker.markNotified();
          }
        }
      }
    }
    catch (Exception e)
    {
      FlurryWrapper.logError("MainActivity", "checkVersion", e);
      e.printStackTrace();
    }
  }
}
