/*
 * Menu listener that opens settings through openSettings and returns true, so no further handling
 * of the click happens.
 */
package com.privinex.calendar;

import android.view.MenuItem;

class MainActivity$14
  implements MenuItem.OnMenuItemClickListener
{
  final MainActivity activity;

  MainActivity$14(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    this.activity.openSettings();
    return true;
  }
}
