/*
 * Click listener that starts the widget-settings screen using the intent built by
 * IntentFactory.widgetSettingIntent for this activity.
 */
package com.privinex.calendar;

import android.view.View;

import com.privinex.calendar.core.IntentFactory;

class MainActivity$2
  implements View.OnClickListener
{
  final MainActivity activity;

  MainActivity$2(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.startActivity(IntentFactory.widgetSettingIntent(this.activity));
  }
}
