/*
 * Screen that logs a weather reload tap and shows a non-cancelable progress dialog while a weather
 * fetch runs. The dialog is held in a static field shared by all instances, so a second launch
 * while it is up just finishes. dismissProgress closes the dialog, and its dismiss listener then
 * clears the field and finishes the activity. onDestroy tears the dialog down only if this
 * instance owns it, detaching the listener first.
 */
package com.privinex.calendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.weather.WeatherApiClient;

import java.util.Calendar;
import java.util.HashMap;

public class WeatherLoadActivity
  extends Activity
{
  /**
   * Non-null while a load screen's dialog is up. onCreate checks it as the "already loading" flag.
   */
  public static ProgressDialog progressDialog = null;
  private final String listTag = "listCalendar";
  private final String sourceTag = "widget";
  
  /**
   * Dismissing the dialog fires ProgressDismissListener, which clears the field and finishes the
   * owning activity.
   */
  public static void dismissProgress()
  {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The feature must be requested before any content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The reported source is "widget" when the intent says it came from a widget, and
    // "listCalendar" otherwise.
    boolean isWidget = getIntent().getBooleanExtra("intent_extra_is_widget", false);
    HashMap<String, String> params = new HashMap<String, String>();
    String source;
    if (isWidget) {
      source = "widget";
    } else {
      source = "listCalendar";
    }
    if ((source != null) && (source.length() > 0))
    {
      params.put("EVENT_WEATHER_RELOAD_BUTTON_PUSH_PARAMS_KEY", source);
      FlurryWrapper.logEventWithParams("EVENT_WEATHER_RELOAD_BUTTON_PUSH", params);
    }
    // A load is already in progress
    if (progressDialog != null)
    {
      finish();
    }
    else
    {
      progressDialog = new ProgressDialog(this);
      progressDialog.setOwnerActivity(this);
      // Style 0 is the indeterminate spinner style.
      progressDialog.setProgressStyle(0);
      progressDialog.setMessage(getString(R.string.loading));
      // Because the dialog is not cancelable, only dismissProgress or onDestroy closes it.
      progressDialog.setCancelable(false);
      progressDialog.show();
      progressDialog.setOnDismissListener(new ProgressDismissListener(this));
      if (!WeatherApiClient.isRunning()) {
        WeatherApiClient.fetchAsync(getApplicationContext(), Calendar.getInstance());
      } else {
        // A fetch is already running, so none is started and the dialog closes at once; the
        // dismiss listener then finishes this screen.
        dismissProgress();
      }
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    FlurryWrapper.startSession(this);
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    FlurryWrapper.endSession(this);
  }
  
  @Override
  public void onDestroy()
  {
    // An instance that finished early in onCreate never owned the dialog, so it must not close
    // another instance's dialog.
    if ((progressDialog != null) && (progressDialog.getOwnerActivity() == this))
    {
      ProgressDialog dialog = progressDialog;
      // The field is cleared and the listener removed before dismiss, so the listener does not
      // call finish on an activity that is already being destroyed.
      progressDialog = null;
      dialog.setOnDismissListener(null);
      dialog.dismiss();
    }
    super.onDestroy();
  }
  
  static class ProgressDismissListener
    implements DialogInterface.OnDismissListener
  {
    final WeatherLoadActivity activity;
    
    ProgressDismissListener(WeatherLoadActivity activity)
    {
      this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
      // Clearing the shared field lets the next launch start a new load.
      WeatherLoadActivity.progressDialog = null;
      this.activity.finish();
    }
  }
}
