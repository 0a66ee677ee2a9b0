/*
 * Click listener that opens the HowToActivity guide with extras type 7, next_class 3 and
 * page_count 2, then logs the weather tap.
 */
package com.privinex.calendar;

import android.content.Intent;
import android.view.View;

import com.privinex.calendar.howto.HowToActivity;

class MainActivity$3
  implements View.OnClickListener
{
  final MainActivity activity;

  MainActivity$3(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    // The weather recommendation is flagged only when the new-date count is strictly above
    // PromoManager.promoThreshold.
    if (this.activity.prefs.getNewDateCount() > PromoManager.promoThreshold)
      this.activity.prefs.setWeatherRecommend(true);
    Intent intent = new Intent();
    intent.setClass(this.activity, HowToActivity.class);
    intent.putExtra("type", 7);
    intent.putExtra("next_class", 3);
    intent.putExtra("page_count", 2);
    this.activity.startActivity(intent);
    this.activity.logScreenEvent("list_calendar", "tap_petanyan_weather", null, 4);
  }
}
