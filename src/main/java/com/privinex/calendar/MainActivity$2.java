package com.privinex.calendar;

import android.content.Intent;
import android.view.View;

import com.privinex.calendar.core.IntentFactory;

/**
 * Opens widget settings with the factory-built intent; no result is expected.
 */
class MainActivity$2
  implements View.OnClickListener
{
  final MainActivity activity;

  MainActivity$2(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    Intent localIntent = IntentFactory.widgetSettingIntent(this.activity);
    this.activity.startActivity(localIntent);
  }
}
