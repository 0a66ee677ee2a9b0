/*
 * Click handler for the settings button that logs the tap and opens settings. If a stamp download
 * is flagged, it clears that flag and the new-stamp flag and redraws the calendar days. Finally it
 * logs a screen event and marks the calendar init as done.
 */
package com.privinex.calendar;

import android.view.View;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.stamp.StampManager;

class MainActivity$53
  implements View.OnClickListener
{
  final MainActivity activity;
  
  MainActivity$53(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    FlurryWrapper.logEvent("EVENT_SETTING");
    this.activity.openSettings();
    if (StampManager.getDownloading())
    {
      // Both flags are cleared before refreshDays, so the redrawn days no longer reflect a pending
      // stamp download.
      StampManager.setDownloading(false);
      StampManager.setHasNewStamp(false);
      this.activity.calendarView.refreshDays();
    }
    this.activity.logScreenEvent("calendar_top", "tap_setting", null, 6);
    this.activity.markCalendarInitDone();
  }
}
