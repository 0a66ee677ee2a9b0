/*
 * Calendar page view whose callbacks forward grid, date, stamp, panel, event and edit-mode events
 * to the owning MainActivity through page.activity. Some callbacks launch screens with request
 * codes 3, 4 and 7 and log analytics events. A panel reset refreshes the stamp history and posts a
 * toast through mainHandler. An edit-mode change either opens the Selene app or shows the
 * SeleneDialogActivity screen. The feature check and onAttach read and write preferences held by
 * the activity.
 */
package com.privinex.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.connect.SeleneDialogActivity;
import com.privinex.calendar.connect.PackageNames;
import com.privinex.calendar.core.CalendarPageView;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.core.PartHost;
import com.privinex.calendar.howto.ListGideActivity;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.share.ShareFriendsActivity;
import com.privinex.calendar.stamp.StampDownloadActivity;
import com.privinex.calendar.stamp.StampHistory;
import com.privinex.calendar.weather.WeatherGideActivity;
import com.privinex.calendar.weather.WeatherManager;

import java.util.Calendar;

class MainActivity$12$1 extends CalendarPageView
{
  final MainActivity$12 page;

  MainActivity$12$1(MainActivity$12 page, Context context, PartHost host, Calendar calendar, Settings2 settings)
  {
    super(context, host, calendar, settings);
    this.page = page;
  }

  @Override
  public void onGridScrolled(int year, int month)
  {
    this.page.activity.postYearMonth(year, month);
  }

  @Override
  public void onDateChanged(boolean flag, Calendar calendar)
  {
    this.page.activity.updateCalendarView(calendar, flag, false);
    FlurryWrapper.logEvent("EVENT_OPEN_PHOTO_WINDOW");
  }

  @Override
  public void onPageSelected(int stamp)
  {
    this.page.activity.handleStampButton(stamp);
  }

  @Override
  public void onPageScrolled(int stamp)
  {
    this.page.activity.showStampDeleteDialog(stamp);
  }

  @Override
  public void onPanelOpened()
  {
    FlurryWrapper.logEvent("EVENT_STAMP_DOWNLOAD_PLUS_BUTTON_TAP");
    Intent intent = new Intent();
    intent.setClass(this.page.activity, StampDownloadActivity.class);
    this.page.activity.startActivityForResult(intent, 3);
  }

  @Override
  public void onPanelClosed()
  {
    // The share screen opens only when the new-date count is strictly above
    // PromoManager.promoThreshold; a count equal to the threshold does nothing.
    if (this.page.activity.prefs.getNewDateCount() > PromoManager.promoThreshold)
    {
      Intent intent = new Intent(this.page.activity, ShareFriendsActivity.class);
      this.page.activity.startActivityForResult(intent, 4);
    }
  }

  @Override
  public void onPanelReset()
  {
    // Also fired from the super constructor, before page is set.
    if (this.page == null)
      return;
    // History is reloaded only while the stored count is below the maximum. Setting the count to
    // the maximum afterwards makes later resets skip the reload, and the toast goes through
    // mainHandler.
    int stampCount = this.page.activity.stampSettings.getHistoryMax();
    if (this.page.activity.stampSettings.getHistoryCount() < stampCount)
    {
      StampHistory.reloadHistory(this.page.activity.getApplicationContext());
      this.page.activity.stampSettings.setHistoryCount(stampCount);
      this.page.activity.mainHandler.post(new MainActivity$12$1$1(this));
    }
  }

  @Override
  public void onEventSelected(EventRecord record)
  {
    this.page.activity.shareSchedule(record);
  }

  @Override
  public void onEditModeChanged(boolean userAction)
  {
    // The whole body runs only on API level 10 or higher; on lower levels an edit-mode change does
    // nothing.
    if (Build.VERSION.SDK_INT >= 10)
    {
      if (PackageNames.isSeleneInstalled(this.page.activity))
      {
        if (userAction)
        {
          // Any exception from getting or starting the Selene launch intent is printed and
          // ignored, so the edit-mode change still completes.
          try
          {
            Intent intent = this.page.activity.getPackageManager().getLaunchIntentForPackage(PackageNames.selenePackage);
            this.page.activity.startActivity(intent);
            FlurryWrapper.logEvent("EVENT_DIALOG_SELENE_INTENT");
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      else
      {
        // without a user action the dialog is shown only once
        if (!userAction)
        {
          if (this.page.activity.seleneHelper.isSeleneDialogShown())
            return;
          this.page.activity.seleneHelper.setSeleneDialogShown(true);
        }
        // When userAction is true the dialog opens every time. When it is false, the shown flag is
        // set before the first opening, so later calls return early.
        Intent intent = new Intent(this.page.activity, SeleneDialogActivity.class);
        this.page.activity.startActivity(intent);
      }
    }
  }

  @Override
  public void onTimeChanged(long time, int index)
  {
    this.page.activity.showSeleneCheckDialog(time, index);
  }

  @Override
  public void onCalendarChanged()
  {
    Intent intent = new Intent(this.page.activity, WeatherGideActivity.class);
    this.page.activity.startActivityForResult(intent, 7);
    this.page.activity.logScreenEvent("list_calendar", "tap_dummy_weather", null, 4);
  }

  @Override
  public boolean hasFeature(int count)
  {
    boolean shown = false;
    // Acts only when count is 5 and the five-guide flag is still unset, with AppPrefs.sharedFlag
    // as the default. The flag is written at once, so a later call with 5 returns false.
    if ((count != 3) && (count == 5) && (!this.page.activity.prefs.getBoolean("EDITOR_KEY_NAME_FIVE_GUIDE_FLG", AppPrefs.sharedFlag)))
    {
      this.page.activity.prefs.putBoolean2("EDITOR_KEY_NAME_FIVE_GUIDE_FLG", true);
      int state = PromoManager.getPromoState(this.page.activity);
      // State must equal STATE_DISABLED, among the other tests. Once inside, shown becomes true
      // even if no guide screen is started.
      if ((state != PromoManager.STATE_NONE) && ((state != PromoManager.STATE_ENABLED) || (!WeatherManager.getSetting(this.page.activity, "pref_name").equals(""))) && (state == PromoManager.STATE_DISABLED))
      {
        // Outside grid mode the list dummy flag is also set. In grid mode the list guide opens
        // while it is on and the list was never seen.
        if (!isGridMode())
          this.page.activity.prefs.putBoolean2("EDITOR_KEY_NAME_LIST_DAMMY_FLG", true);
        else if (this.page.activity.prefs.getBoolean("PREF_KEY_LIST_GUIDE_OPEN_FLG", false)
            && !this.page.activity.prefs.getBoolean("EDITOR_KEY_NAME_LIST_DAMMY_FLG", false))
          this.page.activity.startActivityForResult(new Intent(this.page.activity, ListGideActivity.class), 7);
        shown = true;
      }
    }
    return shown;
  }

  @Override
  public void onAttach()
  {
    // Returns while page is not yet set, and skips the banner setup while the activity is
    // finishing.
    if (this.page == null)
      return;
    if (!this.page.activity.isFinishing())
    {
      Log.d("MainActivity", "createRootScreenPart#setYokopetaDonwload");
      this.page.activity.setupHyokoPeta();
    }
  }
}
