/*
 * Dialog click listener that calls the Runnable passed in at construction, if any; with a null
 * runnable the listener does nothing.
 */
package com.privinex.calendar;

import android.content.DialogInterface;

class MainActivity$21
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  final Runnable runnable;

  MainActivity$21(MainActivity activity, Runnable runnable)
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
