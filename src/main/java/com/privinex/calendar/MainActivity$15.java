/*
 * Runnable that writes the header text as the year, a dot and the two-digit month, then applies
 * the header text colour from settings. A missing header view is skipped.
 */
package com.privinex.calendar;

import android.widget.TextView;

class MainActivity$15
  implements Runnable
{
  final MainActivity activity;
  final int year;
  final int month;

  MainActivity$15(MainActivity activity, int year, int month)
  {
    this.activity = activity;
    this.year = year;
    this.month = month;
  }

  @Override
  public void run()
  {
    String yearValue = String.valueOf(this.year);
    String yearText = yearValue == null ? "0000" : yearValue;
    // The month is zero-based: month 0 becomes 1 and is padded to "01", while month 11 becomes
    // "12" with no padding.
    String monthValue = String.valueOf(1 + this.month);
    if ((monthValue != null) && (monthValue.length() == 1))
      monthValue = "0" + monthValue;
    String monthText = monthValue == null ? "00" : monthValue;
    TextView headerText = (TextView)this.activity.findViewById(R.id.header_year_month_text);
    if (headerText != null)
    {
      headerText.setText(yearText + "." + monthText);
      this.activity.settings.applyHeaderTextColor(headerText);
    }
  }
}
