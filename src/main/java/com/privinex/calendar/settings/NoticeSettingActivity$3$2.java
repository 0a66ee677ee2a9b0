package com.privinex.calendar.settings;

class NoticeSettingActivity$3$2
  implements Runnable
{
  final NoticeSettingActivity$3 listener;

  NoticeSettingActivity$3$2(NoticeSettingActivity$3 listener)
  {
    this.listener = listener;
  }

  /**
   * Posted from onProgress. Passing null makes showNotices show the error dialog.
   */
  @Override
  public void run()
  {
    listener.owner.showNotices(null);
  }
}
