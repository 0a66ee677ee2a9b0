package com.privinex.calendar.settings;

import android.content.Intent;
import android.view.View;

import com.privinex.calendar.widget.WidgetIntents;

class NotificationSettingActivity$2
  implements View.OnClickListener
{
  final NotificationSettingActivity activity;

  NotificationSettingActivity$2(NotificationSettingActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Bound to the photo button label. Opens the how-to intent from WidgetIntents with fixed
   * arguments.
   */
  @Override
  public void onClick(View view)
  {
    Intent intent = WidgetIntents.getHowToIntent(activity, 13, 1, 0);
    activity.startActivity(intent);
  }
}
