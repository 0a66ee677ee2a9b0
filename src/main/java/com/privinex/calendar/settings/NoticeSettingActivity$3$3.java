package com.privinex.calendar.settings;

import com.cf.common.android.NoticesResult;

import java.util.ArrayList;
import java.util.HashMap;

class NoticeSettingActivity$3$3
  implements Runnable
{
  final NoticeSettingActivity$3 listener;
  final NoticesResult result;

  NoticeSettingActivity$3$3(NoticeSettingActivity$3 listener, NoticesResult result)
  {
    this.listener = listener;
    this.result = result;
  }

  /**
   * Runs on the main thread. A null or empty notice list still ends in the error dialog.
   */
  @Override
  public void run()
  {
    ArrayList<HashMap<String, String>> notices = result.getNotices();
    listener.owner.showNotices(notices);
  }
}
