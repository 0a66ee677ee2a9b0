/*
 * Runnable that clears the toggle-new preference, hides the new-mark view and refreshes the
 * calendar mode.
 */
package com.privinex.calendar;

import android.view.View;

class MainActivity$27
  implements Runnable
{
  final MainActivity activity;

  MainActivity$27(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.prefs.setTopToggleCalendarNew(false);
    this.activity.findViewById(R.id.switch_calendar_new_mark).setVisibility(View.GONE);
    this.activity.refreshCalendarMode();
  }
}
