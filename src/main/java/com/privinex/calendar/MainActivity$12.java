/*
 * Top calendar layout that builds its page view and paints a repeating background over the canvas.
 * createRenderer makes a MainActivity$12$1 for today, with the time cleared by DateUtil.clearTime,
 * and stores it as the activity's calendarView. It then tries to select the scheduled day; when
 * that fails, it applies the display mode from settings.
 */
package com.privinex.calendar;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.core.ViewPart;
import com.privinex.calendar.util.DateUtil;

import java.util.Calendar;

class MainActivity$12 extends BaseCalendarLayout
{
  final MainActivity activity;

  MainActivity$12(MainActivity activity, MainActivity host)
  {
    super(host);
    this.activity = activity;
  }

  @Override
  protected ViewPart createRenderer()
  {
    Calendar today = Calendar.getInstance();
    DateUtil.clearTime(today);
    this.activity.logScreenEvent("calendar_top", "", null, 4);
    MainActivity$12$1 pageView = new MainActivity$12$1(this, this.activity, this, today, this.activity.getSettings());
    this.activity.calendarView = pageView;
    // A launch with activate_type 1, or from a notification, clears notificationLaunch and
    // refreshes the calendar mode before the selection attempt; otherwise only the selection runs.
    if ((this.activity.launchIntent != null) && ((this.activity.launchIntent.getIntExtra("activate_type", 0) == 1) || (this.activity.notificationLaunch)))
    {
      this.activity.notificationLaunch = false;
      this.activity.refreshCalendarMode();
      if (this.activity.calendarView != null)
      {
        Calendar scheduleDate = Calendar.getInstance();
        scheduleDate.setTimeInMillis(1000L * this.activity.scheduleDateUnix);
        Schedules schedules = Schedules.getDay(this.activity, scheduleDate.getTime());
        // The && chain stops at the first failing test. The schedule time must be positive and
        // setTimeMillis must succeed. The index must be non-negative, with a schedule at that
        // index, before selectDay runs.
        boolean selected = (this.activity.scheduleDateUnix > 0L) && (this.activity.calendarView.setTimeMillis(this.activity.scheduleDateUnix)) && (this.activity.scheduleIndex >= 0) && (schedules != null) && (schedules.getSchedule(this.activity.scheduleIndex) != null) && (this.activity.calendarView.selectDay(this.activity.scheduleIndex, true));
        if (!selected)
          this.activity.calendarView.setDisplayMode(this.activity.getSettings());
      }
    }
    else if (this.activity.calendarView != null)
    {
      Calendar scheduleDate = Calendar.getInstance();
      scheduleDate.setTimeInMillis(1000L * this.activity.scheduleDateUnix);
      Schedules schedules = Schedules.getDay(this.activity, scheduleDate.getTime());
      boolean selected = (this.activity.scheduleDateUnix > 0L) && (this.activity.calendarView.setTimeMillis(this.activity.scheduleDateUnix)) && (this.activity.scheduleIndex >= 0) && (schedules != null) && (schedules.getSchedule(this.activity.scheduleIndex) != null) && (this.activity.calendarView.selectDay(this.activity.scheduleIndex, true));
      if (!selected)
        this.activity.calendarView.setDisplayMode(this.activity.getSettings());
    }
    return pageView;
  }

  @Override
  protected void drawOverlay(Canvas canvas)
  {
    // The drawable is fetched on every overlay draw and stretched to the full canvas width and
    // height.
    Drawable background = this.activity.getResources().getDrawable(R.drawable.back_img_repeat);
    background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    background.draw(canvas);
  }
}
