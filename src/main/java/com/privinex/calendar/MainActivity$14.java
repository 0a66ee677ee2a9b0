package com.privinex.calendar;

import android.view.MenuItem;

class MainActivity$14
  implements MenuItem.OnMenuItemClickListener
{
  final MainActivity activity;

  MainActivity$14(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public boolean onMenuItemClick(MenuItem paramMenuItem)
  {
    // Opens settings; returning true marks the menu click as handled.
    this.activity.openSettings();
    return true;
  }
}
