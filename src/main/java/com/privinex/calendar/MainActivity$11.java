package com.privinex.calendar;

import android.view.MenuItem;

class MainActivity$11
  implements MenuItem.OnMenuItemClickListener
{
  final MainActivity activity;

  MainActivity$11(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    // Returning true marks the menu click as consumed here.
    this.activity.refreshCalendarMode();
    return true;
  }
}
