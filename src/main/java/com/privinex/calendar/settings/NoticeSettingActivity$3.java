package com.privinex.calendar.settings;

import com.cf.common.android.NoticesListener;
import com.cf.common.android.NoticesResult;

/**
 * Loader callbacks. Each one only posts a Runnable to the owner's main-thread handler and touches
 * no views directly.
 */
class NoticeSettingActivity$3
  implements NoticesListener
{
  final NoticeSettingActivity owner;

  NoticeSettingActivity$3(NoticeSettingActivity owner)
  {
    this.owner = owner;
  }

  @Override
  public void onFailure()
  {
    owner.handler.post(new NoticeSettingActivity$3$1(this));
  }

  @Override
  public void onProgress(int progress)
  {
    owner.handler.post(new NoticeSettingActivity$3$2(this));
  }

  @Override
  public void onStart()
  {
    owner.handler.post(new NoticeSettingActivity$3$4(this));
  }

  @Override
  public void onSuccess(NoticesResult result)
  {
    owner.handler.post(new NoticeSettingActivity$3$3(this, result));
  }
}
