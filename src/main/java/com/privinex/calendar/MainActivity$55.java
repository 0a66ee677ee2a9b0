/*
 * Click handler that logs a tap and opens a store listing through a market: URI that carries a
 * referrer tag.
 */
package com.privinex.calendar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.privinex.calendar.core.FlurryWrapper;

class MainActivity$55
  implements View.OnClickListener
{
  final MainActivity activity;
  
  MainActivity$55(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    FlurryWrapper.logEvent("EVENT_TOUCH_DECOPIC_CAT");
    try
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      // The market: scheme needs an installed app that handles it. Without one, startActivity
      // throws ActivityNotFoundException, which is caught below to show an error toast instead of
      // crashing.
      intent.setData(Uri.parse("market://details?id=com.privinex.decopic&referrer=petacal_cat"));
      this.activity.startActivity(intent);
      return;
    }
    catch (ActivityNotFoundException e)
    {
      e.printStackTrace();
      this.activity.showToast(R.string.applicaton_error_msg);
    }
  }
}
