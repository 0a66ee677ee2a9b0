/*
 * Menu listener that moves the calendar to today through setCalendarToToday and returns true, so
 * the click counts as consumed.
 */
package com.privinex.calendar;

import android.view.MenuItem;

class MainActivity$13
  implements MenuItem.OnMenuItemClickListener
{
  final MainActivity activity;

  MainActivity$13(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    this.activity.setCalendarToToday();
    return true;
  }
}
