/*
 * Dialog button listener that runs the given Runnable when the button is pressed; passing null
 * leaves the click without any action here.
 */
package com.privinex.calendar;

import android.content.DialogInterface;

class MainActivity$22
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  final Runnable runnable;

  MainActivity$22(MainActivity activity, Runnable runnable)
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
