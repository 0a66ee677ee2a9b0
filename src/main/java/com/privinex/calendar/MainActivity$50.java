/*
 * Close button for the ad layout: it saves in prefs that the ad was closed, sends an analytics
 * close event and a tracking event, and hides the layout. Unlike the banner tap handler, it opens
 * no URL.
 */
package com.privinex.calendar;

import android.view.View;
import android.widget.RelativeLayout;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.tracking.TrackingHelper;

class MainActivity$50 implements android.view.View.OnClickListener
{

    final MainActivity activity;
    final RelativeLayout layout;

    @Override
    public void onClick(View view)
    {
        activity.prefs.setCalSlideAdCloseClickedLastday(true);
        FlurryWrapper.logEventIfEnabled(activity.getApplicationContext(), "EVENT_PETANYAN_DOWNLOAD_TAP_CLOSE");
        TrackingHelper.sendCustomEvent(activity.getApplicationContext(), activity.getYSSensBeaconerSpaceID(), "ad_cat", "cls");
        layout.setVisibility(View.GONE);
    }

    MainActivity$50(MainActivity activity, RelativeLayout layout)
    {
        this.activity = activity;
        this.layout = layout;
    }
}
