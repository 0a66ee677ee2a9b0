package com.privinex.calendar;

import android.view.SurfaceHolder;

/**
 * Surface callback that starts the draw thread once the surface exists.
 */
class MainActivity$1
  implements SurfaceHolder.Callback
{
  final MainActivity activity;

  MainActivity$1(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
  }

  @Override
  public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    this.activity.startDrawThread();
  }

  @Override
  public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int format, int width, int height)
  {
    this.activity.redrawNeeded = true;
    // A pending new intent (1) becomes 2 only after the surface changes, so the draw loop then
    // redraws every page.
    if (this.activity.newIntentFlag == 1)
      this.activity.newIntentFlag = 2;
  }
}
