/*
 * Click handler that moves the calendar to today, then logs a tap_today screen event for
 * calendar_top with 6 as the last argument.
 */
package com.privinex.calendar;

import android.view.View;

class MainActivity$51 implements android.view.View.OnClickListener
{

    final MainActivity activity;

    @Override
    public void onClick(View view)
    {
        activity.setCalendarToToday();
        activity.logScreenEvent("calendar_top", "tap_today", null, 6);
    }

    MainActivity$51(MainActivity activity)
    {
        this.activity = activity;
    }
}
