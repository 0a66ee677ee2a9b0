package com.privinex.calendar.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.cf.common.android.NoticesLoader;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeSettingActivity extends BaseSettingsActivity
{
  /**
   * Set to this in onCreate. The error dialog listeners finish the screen through it.
   */
  Activity activity = null;
  /**
   * Main-looper handler. Loader callbacks post here, so showNotices runs on the main thread
   * whatever thread the loader calls back on.
   */
  Handler handler = null;

  /**
   * Loads the notice file named "calendar" from the host returned by Settings2.getCdnUrl.
   */
  private void loadNotices()
  {
    NoticesLoader loader = NoticesLoader.getInstance();
    loader.setFileName("calendar");
    loader.setHostOverride(Settings2.getCdnUrl());
    loader.load(getApplicationContext(), new NoticeSettingActivity$3(this), false);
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
    Looper looper = Looper.getMainLooper();
    this.handler = new Handler(looper);
    // The handler must already exist here, since every loader callback posts through it.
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
   * A null or empty list shows the network error dialog. Both its button and cancelling finish the
   * screen, so it never stays blank. Otherwise the list is bound to the adapter.
   */
  final void showNotices(ArrayList<HashMap<String, String>> notices)
  {
    if ((notices == null) || (notices.size() == 0))
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.network_error_msg));
      builder.setPositiveButton("終了", new NoticeSettingActivity$1(this));
      builder.setOnCancelListener(new NoticeSettingActivity$2(this));
      builder.show();
      return;
    }
    ListView listView = (ListView)findViewById(R.id.notice_list);
    listView.setScrollingCacheEnabled(false);
    listView.setAdapter(new NoticeListAdapter(this, this.activity, R.layout.notice_list_item, notices));
  }
}
