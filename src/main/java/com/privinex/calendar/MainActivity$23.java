/*
 * Click listener that refreshes the calendar mode and then calls initYSSensBeaconer on the
 * activity, in that order.
 */
package com.privinex.calendar;

import android.view.View;

class MainActivity$23
  implements View.OnClickListener
{
  final MainActivity activity;

  MainActivity$23(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.refreshCalendarMode();
    this.activity.initYSSensBeaconer();
  }
}
