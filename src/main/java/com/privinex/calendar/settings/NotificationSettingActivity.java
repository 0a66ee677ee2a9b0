/*
 * Runs the notification settings screen, whose options depend on the API level, plus rows that
 * lead to weather setup and a photo how-to. On API 11 and later onCreate builds three
 * NotificationItem options. Below 11 it hides the stamp option and the top section and builds two
 * options, using a different label for the on option. The weather row is wired to
 * WeatherSettingActivity only for a Japanese locale with no stored weather code, and is hidden
 * otherwise. Analytics sessions are opened and closed with the application context.
 */
package com.privinex.calendar.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.privinex.calendar.R;
import com.privinex.calendar.alarm.NotificationPrefUtil;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.weather.WeatherSettingActivity;
import com.privinex.calendar.widget.WidgetIntents;

public class NotificationSettingActivity extends BaseSettingsActivity
{
  NotificationPrefUtil alarmScheduler = null;
  private Handler handler = null;
  private NotificationItem[] options;

  protected int contentViewId()
  {
    return R.layout.settings_notification;
  }

  @Override
  protected void onBeforeFinish()
  {
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Looper looper = Looper.getMainLooper();
    this.handler = new Handler(looper);
    this.alarmScheduler = new NotificationPrefUtil(this);
    // An empty code counts the same as null, so weatherSet is 0 in both cases and the weather
    // setup row stays available on a Japanese locale.
    String code = WeatherManager.getEnabledSetting(this, "code");
    // 1 when a weather location is already set
    int weatherSet = ((code != null) && (code.length() > 0)) ? 1 : 0;
    if (11 <= Build.VERSION.SDK_INT)
    {
      // The two on options pass true with 0 or 1, and the off option passes false with -1.
      this.options = new NotificationItem[] { new NotificationItem(this, R.id.settings_notification_service_on, getString(R.string.settings_notification_service_on), true, 0), new NotificationItem(this, R.id.settings_notification_service_on_stamp, getString(R.string.settings_notification_service_on_with_stamp), true, 1), new NotificationItem(this, R.id.settings_notification_service_off, getString(R.string.settings_notification_service_off), false, -1) };
    }
    else
    {
      // The stamp option view is hidden here because this branch's array has no item bound to it.
      findViewById(R.id.settings_notification_service_on_stamp).setVisibility(View.GONE);
      this.options = new NotificationItem[] { new NotificationItem(this, R.id.settings_notification_service_on, getString(R.string.settings_notification_service_on_2), true, 0), new NotificationItem(this, R.id.settings_notification_service_off, getString(R.string.settings_notification_service_off), false, -1) };
    }
    if (11 > Build.VERSION.SDK_INT)
      findViewById(R.id.settings_notification_top).setVisibility(View.GONE);
    // Example: a Japanese locale with a null code gives weatherSet 0, so the label opens weather
    // setup. With a code set, or in any other locale, the whole weather block is hidden instead.
    if ((LocaleUtils.isJapanese()) && (weatherSet == 0))
      findViewById(R.id.settings_notification_button_label).setOnClickListener(new WeatherSetupClickListener(this));
    else
      findViewById(R.id.weather_content).setVisibility(View.GONE);
    findViewById(R.id.settings_photo_button_label).setOnClickListener(new PhotoHowToClickListener(this));
  }

  public void onDestroy()
  {
    super.onDestroy();
  }

  protected void onResume()
  {
    super.onResume();
  }

  protected void onStart()
  {
    super.onStart();
    FlurryWrapper.startSession(getApplicationContext());
  }

  protected void onStop()
  {
    super.onStop();
    FlurryWrapper.endSession(getApplicationContext());
  }

  /**
   * Refreshes every option in whichever array onCreate built, two or three items depending on the
   * API level.
   */
  final void bindOptions()
  {
    for (NotificationItem option : this.options)
      option.refresh();
  }

  static class WeatherSetupClickListener
    implements View.OnClickListener
  {
    final NotificationSettingActivity activity;

    WeatherSetupClickListener(NotificationSettingActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      activity.startActivity(new Intent(activity, WeatherSettingActivity.class));
    }
  }

  static class PhotoHowToClickListener
    implements View.OnClickListener
  {
    final NotificationSettingActivity activity;

    PhotoHowToClickListener(NotificationSettingActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
      // The intent is built by WidgetIntents from fixed arguments and started directly from the
      // activity.
      Intent intent = WidgetIntents.getHowToIntent(activity, 13, 1, 0);
      activity.startActivity(intent);
    }
  }
}
