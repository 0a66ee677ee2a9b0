/*
 * Dialog button listener for the forced update that opens the market details page for this app's
 * package. If no activity handles the market URI, the ActivityNotFoundException is printed. The
 * dialog is dismissed either way.
 */
package com.privinex.calendar;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MainActivity$28$1$1
  implements DialogInterface.OnClickListener
{
  final MainActivity$28$1 checkTask;

  MainActivity$28$1$1(MainActivity$28$1 checkTask)
  {
    this.checkTask = checkTask;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setData(Uri.parse("market://details?id=" + this.checkTask.callback.activity.getApplicationContext().getPackageName()));
      this.checkTask.callback.activity.startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      e.printStackTrace();
    }
    dialog.dismiss();
  }
}
