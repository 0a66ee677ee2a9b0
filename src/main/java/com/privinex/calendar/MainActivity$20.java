/*
 * Dialog button listener that runs its stored Runnable on any button click; when the runnable is
 * null the click does nothing here.
 */
package com.privinex.calendar;

import android.content.DialogInterface;

class MainActivity$20
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  final Runnable runnable;

  MainActivity$20(MainActivity activity, Runnable runnable)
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
