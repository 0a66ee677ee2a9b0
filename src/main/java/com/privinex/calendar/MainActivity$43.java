/*
 * Click handler whose action depends on type. Type 2 sets the deco photo flag in prefs and calls
 * openDecopic with the stored url and itemId. Any other type opens the same store page as
 * MainActivity$42, logging an analytics event on success or showing an error toast on
 * ActivityNotFoundException. The dialog is dismissed afterwards in every case.
 */
package com.privinex.calendar;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.privinex.calendar.core.FlurryWrapper;

class MainActivity$43 implements android.view.View.OnClickListener
{

    final MainActivity activity;
    final int type;
    final String url;
    final long itemId;
    final Dialog dlg;

    @Override
    public void onClick(View view)
    {
        if (type == 2)
        {
            // The flag is saved before openDecopic runs, so it stays set even if that call throws.
            activity.prefs.setDecoPhotoFlag(true);
            activity.openDecopic(url, itemId);
        } else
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
        }
        if (dlg.isShowing())
        {
            dlg.dismiss();
        }
    }

    MainActivity$43(MainActivity activity, int type, String url, long itemId, Dialog dlg)
    {
        this.activity = activity;
        this.type = type;
        this.url = url;
        this.itemId = itemId;
        this.dlg = dlg;
    }
}
