package com.privinex.calendar;

import android.widget.TextView;

import java.util.Calendar;

class MainActivity$16
  implements Runnable
{
  final MainActivity activity;
  final long time;

  MainActivity$16(MainActivity paramMainActivity, long paramTime)
  {
    this.activity = paramMainActivity;
    this.time = paramTime;
  }

  @Override
  public void run()
  {
    TextView localTextView = (TextView)this.activity.findViewById(R.id.header_year_month_text);
    Calendar localCalendar = Calendar.getInstance();
    // shows the month of the day after the given time
    localCalendar.setTimeInMillis(86400000L + this.time);
    // get(2) is the zero-based month and get(1) the year; month 8 shows as "09".
    String monthText = Integer.toString(1 + localCalendar.get(2));
    if (monthText.length() < 2)
      monthText = "0" + monthText;
    localTextView.setText(localCalendar.get(1) + "." + monthText);
  }
}
