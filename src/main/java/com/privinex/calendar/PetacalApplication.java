/*
 * Application subclass that starts tracking when the process starts and gives any context a typed
 * way to reach the application object.
 */
package com.privinex.calendar;

import android.app.Application;
import android.content.Context;

import com.privinex.calendar.tracking.TrackingHelper;
import com.privinex.calendar.util.DebugLog;

public class PetacalApplication
  extends Application
{
  /**
   * The field is private and never reassigned, so getGroundState always returns NOGROUND.
   */
  private BackgroundLevel groundState = BackgroundLevel.NOGROUND;
  
  public static PetacalApplication from(Context context)
  {
    // The cast throws ClassCastException if the application context is not a PetacalApplication.
    return (PetacalApplication)context.getApplicationContext();
  }
  
  public BackgroundLevel getGroundState()
  {
    return this.groundState;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    DebugLog.logMessage("PetacalApplication", "onCreate Start");
    TrackingHelper.initTracking(getApplicationContext(), this);
  }
}
