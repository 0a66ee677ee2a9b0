package com.privinex.calendar;

import android.content.Intent;
import android.view.View;

import com.privinex.calendar.howto.HowToActivity;

class MainActivity$3
  implements View.OnClickListener
{
  final MainActivity activity;

  MainActivity$3(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    // Weather recommend is set only past the promo threshold; the guide opens either way.
    if (this.activity.prefs.getNewDateCount() > PromoManager.promoThreshold)
      this.activity.prefs.setWeatherRecommend(true);
    Intent localIntent = new Intent();
    localIntent.setClass(this.activity, HowToActivity.class);
    localIntent.putExtra("type", 7);
    localIntent.putExtra("next_class", 3);
    localIntent.putExtra("page_count", 2);
    this.activity.startActivity(localIntent);
    this.activity.logScreenEvent("list_calendar", "tap_petanyan_weather", null, 4);
  }
}
