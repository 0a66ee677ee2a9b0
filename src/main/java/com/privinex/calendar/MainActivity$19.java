/*
 * Dialog button listener that runs the Runnable given at construction when clicked; a null
 * runnable makes the click do nothing here.
 */
package com.privinex.calendar;

import android.content.DialogInterface;

class MainActivity$19
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  final Runnable runnable;

  MainActivity$19(MainActivity activity, Runnable runnable)
  {
    this.activity = activity;
    this.runnable = runnable;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (this.runnable != null)
      this.runnable.run();
  }
}
