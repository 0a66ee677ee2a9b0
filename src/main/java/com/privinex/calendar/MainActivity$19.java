package com.privinex.calendar;

import android.content.DialogInterface;

/**
 * Dialog button listener that runs the given action; a null action makes the click do nothing.
 */
class MainActivity$19
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  final Runnable runnable;

  MainActivity$19(MainActivity paramMainActivity, Runnable paramRunnable)
  {
    this.activity = paramMainActivity;
    this.runnable = paramRunnable;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int which)
  {
    if (this.runnable != null)
      this.runnable.run();
  }
}
