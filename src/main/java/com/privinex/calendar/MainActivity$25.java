/*
 * Draw loop that repeats while threadRunning is true. It shares pages, redrawNeeded, drawDepth,
 * newIntentFlag and drawLatch with the activity and the UI callbacks. Each pass updates the top
 * page and draws it when a redraw is pending and drawDepth is zero, then counts down drawLatch.
 */
package com.privinex.calendar;

import com.privinex.calendar.core.FlurryWrapper;

class MainActivity$25
  implements Runnable
{
  final MainActivity activity;

  MainActivity$25(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    while (this.activity.threadRunning)
    {
      // redraw every page once after a new intent
      if (this.activity.newIntentFlag == 2)
      {
        for (int i = 0; i < this.activity.pages.size(); i++)
        {
          BaseCalendarLayout page;
          synchronized (this.activity.pages)
          {
            // Each page is read under the pages lock; finding the list empty ends the pass early.
            if (this.activity.pages.isEmpty())
              page = null;
            else
              page = (BaseCalendarLayout)this.activity.pages.get(i);
          }
          if (page == null)
            break;
          page.updateSurface();
          try
          {
            page.drawSurface();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        this.activity.newIntentFlag = 0;
      }
      long startTime = System.currentTimeMillis();
      BaseCalendarLayout topPage;
      synchronized (this.activity.pages)
      {
        if (this.activity.pages.isEmpty())
          topPage = null;
        else
          topPage = (BaseCalendarLayout)this.activity.pages.get(this.activity.pages.size() - 1);
      }
      if (topPage != null)
        topPage.updateSurface();
      if ((topPage != null) && (this.activity.redrawNeeded) && (this.activity.drawDepth == 0))
      {
        // The flag is cleared before drawing, so a request set during the draw triggers another
        // frame.
        this.activity.redrawNeeded = false;
        try
        {
          topPage.drawSurface();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if (this.activity.drawLatch != null)
        this.activity.drawLatch.countDown();
      // one frame is about 16 ms; an interrupt stops the loop
      try
      {
        // A 5 ms pass sleeps 11 ms. A pass over 16 ms sleeps 0 instead of a negative time, which
        // Thread.sleep rejects.
        Thread.sleep(Math.max(0L, 16L - (System.currentTimeMillis() - startTime)));
        continue;
      }
      catch (InterruptedException e)
      {
        // Sets the interrupted status again, because the exception cleared it, and logs the error
        // through FlurryWrapper before breaking out.
        Thread.currentThread().interrupt();
        FlurryWrapper.logError("MainActivity", "startThread", e);
        e.printStackTrace();
      }
      break;
    }
  }
}
