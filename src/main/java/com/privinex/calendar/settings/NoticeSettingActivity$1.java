package com.privinex.calendar.settings;

import android.content.DialogInterface;

class NoticeSettingActivity$1
  implements DialogInterface.OnClickListener
{
  final NoticeSettingActivity owner;

  NoticeSettingActivity$1(NoticeSettingActivity owner)
  {
    this.owner = owner;
  }

  /**
   * The error dialog button closes the notices screen.
   */
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    owner.activity.finish();
  }
}
