package com.privinex.calendar;

import android.widget.TextView;

import java.util.Calendar;

class MainActivity$16
  implements Runnable
{
  final MainActivity activity;
  final long time;

  MainActivity$16(MainActivity activity, long time)
  {
    this.activity = activity;
    this.time = time;
  }

  @Override
  public void run()
  {
    TextView headerText = (TextView)this.activity.findViewById(R.id.header_year_month_text);
    Calendar calendar = Calendar.getInstance();
    // shows the month of the day after the given time
    calendar.setTimeInMillis(86400000L + this.time);
    // The month is zero-based; month 8 shows as "09".
    String monthText = Integer.toString(1 + calendar.get(Calendar.MONTH));
    if (monthText.length() < 2)
      monthText = "0" + monthText;
    headerText.setText(calendar.get(Calendar.YEAR) + "." + monthText);
  }
}
