package com.privinex.calendar.settings;

import android.content.DialogInterface;

class NoticeSettingActivity$2
  implements DialogInterface.OnCancelListener
{
  final NoticeSettingActivity owner;

  NoticeSettingActivity$2(NoticeSettingActivity owner)
  {
    this.owner = owner;
  }

  /**
   * Backing out of the error dialog also closes the screen.
   */
  @Override
  public void onCancel(DialogInterface dialog)
  {
    owner.activity.finish();
  }
}
