package com.privinex.calendar.settings;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

class HolidayEventSettingActivity$2
  implements View.OnClickListener
{
  final HolidayEventSettingActivity activity;
  final ImageView offView;
  final ImageView onView;
  final LinearLayout layout;

  HolidayEventSettingActivity$2(HolidayEventSettingActivity activity, ImageView offView, ImageView onView, LinearLayout layout)
  {
    this.activity = activity;
    this.offView = offView;
    this.onView = onView;
    this.layout = layout;
  }

  /**
   * Selecting off keeps the off mark visible and hides the on mark, then stores 2. On API 11+ it
   * shows the off layout and unchecks all stamps. Repeated clicks give the same result.
   */
  @Override
  public void onClick(View view)
  {
    if (offView.getVisibility() == View.VISIBLE)
    {
      onView.setVisibility(View.INVISIBLE);
    }
    else
    {
      offView.setVisibility(View.VISIBLE);
      onView.setVisibility(View.INVISIBLE);
    }
    activity.displayPrefs.putInt2("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 2);
    if (Build.VERSION.SDK_INT >= 11)
      layout.setVisibility(View.VISIBLE);
    activity.disableStamps();
  }
}
