package com.privinex.calendar;

import android.content.DialogInterface;

class WeatherLoadActivity$1
  implements DialogInterface.OnDismissListener
{
  final WeatherLoadActivity activity;
  
  WeatherLoadActivity$1(WeatherLoadActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    // Clears the static guard so the next launch can start a load.
    WeatherLoadActivity.progressDialog = null;
    this.activity.finish();
  }
}
