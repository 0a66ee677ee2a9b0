package com.privinex.calendar;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MainActivity$28$1$1
  implements DialogInterface.OnClickListener
{
  final MainActivity$28$1 checkTask;

  MainActivity$28$1$1(MainActivity$28$1 paramCheckTask)
  {
    this.checkTask = paramCheckTask;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int which)
  {
    try
    {
      Intent localIntent = new Intent("android.intent.action.VIEW");
      // Opens this app's store page through a market URI; with no handler the error is printed and
      // the dialog still closes.
      localIntent.setData(Uri.parse("market://details?id=" + this.checkTask.callback.activity.getApplicationContext().getPackageName()));
      this.checkTask.callback.activity.startActivity(localIntent);
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      localActivityNotFoundException.printStackTrace();
    }
    paramDialogInterface.dismiss();
  }
}
