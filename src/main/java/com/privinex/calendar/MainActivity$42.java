/*
 * Click handler that tries to open an app's store page through a market: VIEW intent. It logs an
 * analytics event only if the launch succeeds and shows an error toast when no activity can handle
 * the URI. The dialog it was given is closed in both cases.
 */
package com.privinex.calendar;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.privinex.calendar.core.FlurryWrapper;

class MainActivity$42 implements android.view.View.OnClickListener
{

    final MainActivity activity;
    final Dialog dlg;

    @Override
    public void onClick(View view)
    {
        try
        {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=com.privinex.decopic&referrer=petacal"));
            activity.startActivity(intent);
            FlurryWrapper.logEvent("EVENT_PHOTO_DECOPIC_MARKET");
        }
        catch (ActivityNotFoundException activitynotfoundexception)
        {
            activitynotfoundexception.printStackTrace();
            activity.showToast(R.string.applicaton_error_msg);
        }
        if (dlg.isShowing())
        {
            dlg.dismiss();
        }
    }

    MainActivity$42(MainActivity activity, Dialog dlg)
    {
        this.activity = activity;
        this.dlg = dlg;
    }
}
