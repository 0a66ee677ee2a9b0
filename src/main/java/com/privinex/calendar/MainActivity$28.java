/*
 * Notices listener for the version check. Start and progress set the app-version flag to 1, and
 * success posts the result to mainHandler as a MainActivity$28$1. Failure changes nothing, leaving
 * the flag as onStart set it.
 */
package com.privinex.calendar;

import com.cf.common.android.NoticesListener;
import com.cf.common.android.NoticesResult;
import com.privinex.calendar.settings.SettingsPreferences;

class MainActivity$28
  implements NoticesListener
{
  final MainActivity activity;

  MainActivity$28(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onStart()
  {
    SettingsPreferences.setAppVersion(this.activity, 1);
  }

  @Override
  public void onProgress(int progress)
  {
    SettingsPreferences.setAppVersion(this.activity, 1);
  }

  @Override
  public void onSuccess(NoticesResult result)
  {
    this.activity.mainHandler.post(new MainActivity$28$1(this, result));
  }

  @Override
  public void onFailure()
  {
  }
}
