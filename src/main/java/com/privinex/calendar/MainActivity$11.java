/*
 * Menu item listener that calls refreshCalendarMode on the activity and returns true to mark the
 * click as handled.
 */
package com.privinex.calendar;

import android.view.MenuItem;

class MainActivity$11
  implements MenuItem.OnMenuItemClickListener
{
  final MainActivity activity;

  MainActivity$11(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    this.activity.refreshCalendarMode();
    return true;
  }
}
