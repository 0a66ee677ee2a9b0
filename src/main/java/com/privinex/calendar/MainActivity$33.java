/*
 * Handles a tap on one row of a share-target list: the row index picks a ShareTarget, and its
 * package name decides how the given text is shared. A null or empty package shows an error toast.
 * One specific package opens ShareFacebookActivity with the text as the "msg" extra. Any other
 * package gets an intent from ShareHelper.createShareIntent and, if the launch succeeds, logs an
 * analytics event tagged with the package name.
 */
package com.privinex.calendar;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.share.ShareFacebookActivity;
import com.privinex.calendar.share.ShareHelper;
import com.privinex.calendar.share.ShareTarget;

import java.util.ArrayList;
import java.util.HashMap;

class MainActivity$33 implements android.widget.AdapterView.OnItemClickListener
{

    final MainActivity activity;
    final ArrayList targets;
    final Dialog dlg;
    final String text;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id)
    {
        // Positions at or beyond targets.size() are ignored, and the dialog stays open.
        if (i < targets.size())
        {
            // The null test comes first, so the equals calls below never run on a null package
            // name.
            if (((ShareTarget)targets.get(i)).getPackageName() == null || "".equals(((ShareTarget)targets.get(i)).getPackageName()))
            {
                activity.showToast(R.string.applicaton_error_msg);
                if (dlg.isShowing())
                {
                    dlg.dismiss();
                }
            } else
            if (((ShareTarget)targets.get(i)).getPackageName().equals("com.facebook.katana"))
            {
                Intent intent = new Intent(activity, ShareFacebookActivity.class);
                intent.putExtra("msg", text);
                activity.startActivity(intent);
                if (dlg.isShowing())
                {
                    dlg.dismiss();
                }
            } else
            {
                Intent intent = ShareHelper.createShareIntent(activity, ((ShareTarget)targets.get(i)).getPackageName(), text, null);
                // A null intent means no share intent could be built, so only the error toast is
                // shown and the dialog stays open.
                if (intent != null)
                {
                    try
                    {
                        activity.startActivity(intent);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("APPLICATION_ID", ((ShareTarget)targets.get(i)).getPackageName());
                        // The event is logged only after startActivity returns, so a launch that
                        // throws records nothing.
                        FlurryWrapper.logEventWithParams("EVENT_SHARE_SCHEDULE_APPLICATION", params);
                    }
                    catch (ActivityNotFoundException activitynotfoundexception)
                    {
                        activitynotfoundexception.printStackTrace();
                        activity.showToast(R.string.applicaton_error_msg);
                    }
                    // The dialog stays open for the "others" and "other" entries. It closes for
                    // every other target, even when the launch threw.
                    if (!((ShareTarget)targets.get(i)).getPackageName().equals("others") && !((ShareTarget)targets.get(i)).getPackageName().equals("other") && dlg.isShowing())
                    {
                        dlg.dismiss();
                    }
                } else
                {
                    activity.showToast(R.string.applicaton_error_msg);
                }
            }
        }
    }

    MainActivity$33(MainActivity activity, ArrayList targets, Dialog dlg, String text)
    {
        this.activity = activity;
        this.targets = targets;
        this.dlg = dlg;
        this.text = text;
    }
}
