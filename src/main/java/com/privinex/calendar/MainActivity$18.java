package com.privinex.calendar;

class MainActivity$18
  implements Runnable
{
  final MainActivity activity;
  final BaseCalendarLayout page;

  MainActivity$18(MainActivity paramMainActivity, BaseCalendarLayout paramPage)
  {
    this.activity = paramMainActivity;
    this.page = paramPage;
  }

  @Override
  public void run()
  {
    // Layout is initialized only while the activity window has focus.
    if (this.activity.hasWindowFocus())
      this.page.initLayout();
  }
}
