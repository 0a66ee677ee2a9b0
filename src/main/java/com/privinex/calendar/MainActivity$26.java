package com.privinex.calendar;

import android.view.View;

import com.privinex.calendar.ads.TopAdTask;

class MainActivity$26
  implements Runnable
{
  final MainActivity activity;

  MainActivity$26(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    try
    {
      new TopAdTask(this.activity).execute();
      // The new mark is hidden once the toggle-new preference is false.
      if (!this.activity.prefs.getTopToggleCalendarNew())
        this.activity.findViewById(R.id.switch_calendar_new_mark).setVisibility(View.GONE);
      this.activity.logScreenEvent("list_calendar", "tap_month_calendar", null, 6);
    }
    catch (Exception e)
    {
      // ignored so that the calendar still switches
    }
    this.activity.refreshCalendarMode();
  }
}
