/*
 * Runnable posted after the stamp history reload; it shows the history-added toast through the
 * enclosing page's activity.
 */
package com.privinex.calendar;

class MainActivity$12$1$1
  implements Runnable
{
  final MainActivity$12$1 calendarPage;

  MainActivity$12$1$1(MainActivity$12$1 calendarPage)
  {
    this.calendarPage = calendarPage;
  }

  @Override
  public void run()
  {
    this.calendarPage.page.activity.showToast(R.string.stamp_history_add_msg);
  }
}
