/*
 * Runnable that initializes the page layout only while the activity window has focus; otherwise
 * the run does nothing.
 */
package com.privinex.calendar;

class MainActivity$18
  implements Runnable
{
  final MainActivity activity;
  final BaseCalendarLayout page;

  MainActivity$18(MainActivity activity, BaseCalendarLayout page)
  {
    this.activity = activity;
    this.page = page;
  }

  @Override
  public void run()
  {
    if (this.activity.hasWindowFocus())
      this.page.initLayout();
  }
}
