package com.privinex.calendar;

import android.view.MenuItem;

class MainActivity$13
  implements MenuItem.OnMenuItemClickListener
{
  final MainActivity activity;

  MainActivity$13(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    // Returning true consumes the click after jumping to today.
    this.activity.setCalendarToToday();
    return true;
  }
}
