/*
 * Dialog button listener that runs its stored Runnable on click; a null runnable means the click
 * triggers nothing in this listener.
 */
package com.privinex.calendar;

import android.content.DialogInterface;

class MainActivity$24
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  final Runnable runnable;

  MainActivity$24(MainActivity activity, Runnable runnable)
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
