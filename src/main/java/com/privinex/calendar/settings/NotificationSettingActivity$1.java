package com.privinex.calendar.settings;

import android.content.Intent;
import android.view.View;

import com.privinex.calendar.weather.WeatherSettingActivity;

class NotificationSettingActivity$1
  implements View.OnClickListener
{
  final NotificationSettingActivity activity;

  NotificationSettingActivity$1(NotificationSettingActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Opens weather setup. This listener is attached only when the locale is Japanese and no weather
   * location is set.
   */
  @Override
  public void onClick(View view)
  {
    activity.startActivity(new Intent(activity, WeatherSettingActivity.class));
  }
}
