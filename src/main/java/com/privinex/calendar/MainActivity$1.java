/*
 * Surface callback that starts the draw thread when the surface is created. On any size or format
 * change it requests a redraw and moves newIntentFlag from 1 to 2, which makes the draw loop
 * redraw every page; destruction does nothing.
 */
package com.privinex.calendar;

import android.view.SurfaceHolder;

class MainActivity$1
  implements SurfaceHolder.Callback
{
  final MainActivity activity;

  MainActivity$1(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    this.activity.startDrawThread();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    this.activity.redrawNeeded = true;
    if (this.activity.newIntentFlag == 1)
      this.activity.newIntentFlag = 2;
  }
}
