/*
 * Click listener that refreshes the calendar view with a null date and both flags false.
 */
package com.privinex.calendar;

import android.view.View;

class MainActivity$10
  implements View.OnClickListener
{
  final MainActivity activity;

  MainActivity$10(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.updateCalendarView(null, false, false);
  }
}
