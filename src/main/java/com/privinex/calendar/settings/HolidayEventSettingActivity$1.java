package com.privinex.calendar.settings;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

class HolidayEventSettingActivity$1
  implements View.OnClickListener
{
  final HolidayEventSettingActivity activity;
  final ImageView onView;
  final ImageView offView;
  final LinearLayout layout;

  HolidayEventSettingActivity$1(HolidayEventSettingActivity activity, ImageView onView, ImageView offView, LinearLayout layout)
  {
    this.activity = activity;
    this.onView = onView;
    this.offView = offView;
    this.layout = layout;
  }

  /**
   * Selecting on keeps the on mark visible and hides the off mark, then stores 1. On API
   * 11+ it removes the off layout and checks all stamps. Repeated clicks give the same result.
   */
  @Override
  public void onClick(View view)
  {
    if (onView.getVisibility() == View.VISIBLE)
    {
      offView.setVisibility(View.INVISIBLE);
    }
    else
    {
      onView.setVisibility(View.VISIBLE);
      offView.setVisibility(View.INVISIBLE);
    }
    activity.displayPrefs.putInt2("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 1);
    if (Build.VERSION.SDK_INT >= 11)
      layout.setVisibility(View.GONE);
    activity.enableStamps();
  }
}
