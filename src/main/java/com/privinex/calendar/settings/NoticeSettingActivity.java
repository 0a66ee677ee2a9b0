/*
 * Shows the list of notices fetched from a remote host, or an error dialog that closes the screen.
 * onCreate creates a main-looper Handler and then asks the shared NoticesLoader to load the
 * calendar notice file from the CDN host. Every loader callback wraps its work in a Runnable and
 * posts it to that Handler, and each Runnable ends in showNotices. showNotices either binds the
 * notices to the list through NoticeListAdapter or, for a null or empty list, shows a dialog whose
 * button and cancel both finish the activity.
 */
package com.privinex.calendar.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.cf.common.android.NoticesListener;
import com.cf.common.android.NoticesLoader;
import com.cf.common.android.NoticesResult;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeSettingActivity extends BaseSettingsActivity
{
  /**
   * Refers to the same object as this and is set in onCreate; the dialog listeners and the adapter
   * reach the activity through it.
   */
  Activity activity = null;
  Handler handler = null;

  private void loadNotices()
  {
    // The loader is a shared instance, so its file name and host are set right before load,
    // overwriting anything set on it earlier.
    NoticesLoader loader = NoticesLoader.getInstance();
    loader.setFileName("calendar");
    loader.setHostOverride(Settings2.getCdnUrl());
    loader.load(getApplicationContext(), new NoticesLoadListener(this), false);
  }

  protected int contentViewId()
  {
    return R.layout.settings_notices;
  }

  @Override
  protected void onBeforeFinish()
  {
    ViewUtil.recycleViewDrawables(findViewById(R.id.settings_notices_root));
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.activity = this;
    // The handler has to exist before loadNotices is called, because the listener posts to it from
    // its first callback.
    Looper looper = Looper.getMainLooper();
    this.handler = new Handler(looper);
    loadNotices();
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  protected void onStart()
  {
    super.onStart();
    FlurryWrapper.startSession(this);
  }

  protected void onStop()
  {
    super.onStop();
    FlurryWrapper.endSession(this);
  }

  /**
   * Null and an empty list are treated alike: both show the network error dialog and return
   * without touching the list view.
   */
  final void showNotices(ArrayList<HashMap<String, String>> notices)
  {
    if ((notices == null) || (notices.size() == 0))
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.network_error_msg));
      builder.setPositiveButton("終了", new ErrorDialogClickListener(this));
      // Cancelling the dialog, for example with the back key, also finishes the activity, so
      // leaving the dialog by cancel closes the screen too.
      builder.setOnCancelListener(new ErrorDialogCancelListener(this));
      builder.show();
      return;
    }
    ListView listView = (ListView)findViewById(R.id.notice_list);
    listView.setScrollingCacheEnabled(false);
    // The adapter gets both this and the activity field, which refer to the same object.
    listView.setAdapter(new NoticeListAdapter(this, this.activity, R.layout.notice_list_item, notices));
  }

  static class ErrorDialogClickListener
    implements DialogInterface.OnClickListener
  {
    final NoticeSettingActivity owner;

    ErrorDialogClickListener(NoticeSettingActivity owner)
    {
      this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      owner.activity.finish();
    }
  }

  static class ErrorDialogCancelListener
    implements DialogInterface.OnCancelListener
  {
    final NoticeSettingActivity owner;

    ErrorDialogCancelListener(NoticeSettingActivity owner)
    {
      this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
      owner.activity.finish();
    }
  }

  /**
   * Bridges loader callbacks to the main thread. Each method only posts a Runnable through
   * owner.handler, so showNotices and its view work run on the main looper whatever thread the
   * loader reports on.
   */
  static class NoticesLoadListener
    implements NoticesListener
  {
    final NoticeSettingActivity owner;

    NoticesLoadListener(NoticeSettingActivity owner)
    {
      this.owner = owner;
    }

    @Override
    public void onFailure()
    {
      owner.handler.post(new FailureRunnable(this));
    }

    @Override
    public void onProgress(int progress)
    {
      owner.handler.post(new ProgressRunnable(this));
    }

    @Override
    public void onStart()
    {
      owner.handler.post(new StartRunnable(this));
    }

    @Override
    public void onSuccess(NoticesResult result)
    {
      owner.handler.post(new SuccessRunnable(this, result));
    }
  }

  static class FailureRunnable
    implements Runnable
  {
    final NoticesLoadListener listener;

    FailureRunnable(NoticesLoadListener listener)
    {
      this.listener = listener;
    }

    @Override
    public void run()
    {
      listener.owner.showNotices(null);
    }
  }

  static class ProgressRunnable
    implements Runnable
  {
    final NoticesLoadListener listener;

    ProgressRunnable(NoticesLoadListener listener)
    {
      this.listener = listener;
    }

    @Override
    public void run()
    {
      listener.owner.showNotices(null);
    }
  }

  static class SuccessRunnable
    implements Runnable
  {
    final NoticesLoadListener listener;
    final NoticesResult result;

    SuccessRunnable(NoticesLoadListener listener, NoticesResult result)
    {
      this.listener = listener;
      this.result = result;
    }

    @Override
    public void run()
    {
      // getNotices may give a null or empty list, and showNotices turns either one into the error
      // dialog.
      ArrayList<HashMap<String, String>> notices = result.getNotices();
      listener.owner.showNotices(notices);
    }
  }

  static class StartRunnable
    implements Runnable
  {
    final NoticesLoadListener listener;

    StartRunnable(NoticesLoadListener listener)
    {
      this.listener = listener;
    }

    @Override
    public void run()
    {
      listener.owner.showNotices(null);
    }
  }
}
