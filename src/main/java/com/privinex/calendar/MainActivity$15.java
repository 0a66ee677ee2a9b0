package com.privinex.calendar;

import android.widget.TextView;

class MainActivity$15
  implements Runnable
{
  final MainActivity activity;
  final int year;
  final int month;

  MainActivity$15(MainActivity paramMainActivity, int paramYear, int paramMonth)
  {
    this.activity = paramMainActivity;
    this.year = paramYear;
    this.month = paramMonth;
  }

  @Override
  public void run()
  {
    String yearValue = String.valueOf(this.year);
    String yearText = yearValue == null ? "0000" : yearValue;
    // Month is zero-based, so 1 is added and one digit is padded: month 0 shows "01", month 10
    // shows "11".
    String monthValue = String.valueOf(1 + this.month);
    if ((monthValue != null) && (monthValue.length() == 1))
      monthValue = "0" + monthValue;
    String monthText = monthValue == null ? "00" : monthValue;
    TextView localTextView = (TextView)this.activity.findViewById(R.id.header_year_month_text);
    // Without the header view nothing is updated.
    if (localTextView != null)
    {
      localTextView.setText(yearText + "." + monthText);
      this.activity.settings.applyHeaderTextColor(localTextView);
    }
  }
}
