/*
 * Leaves full-screen mode: clears the full-screen date and shows the header again. It then
 * restarts drawing and resumes the calendar pages before asking for a redraw.
 */
package com.privinex.calendar;

import android.view.View;

class MainActivity$6
  implements Runnable
{
  final MainActivity activity;
  
  MainActivity$6(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    this.activity.setFullscreen(false);
    this.activity.fullscreenDate = null;
    this.activity.findViewById(R.id.header).setVisibility(View.VISIBLE);
    this.activity.startDrawThread();
    this.activity.resumeCalendarPages();
    this.activity.requestRedraw();
  }
}
