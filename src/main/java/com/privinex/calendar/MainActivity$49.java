/*
 * Tap handler for an ad banner image. It hides the banner, saves in prefs that the ad was closed,
 * sends an analytics event and a tracking event, then opens a URL chosen by category. Category 1
 * always opens imageUrl, category 3 chooses between imageUrl and linkUrl, and any other category
 * opens nothing.
 */
package com.privinex.calendar;

import android.view.View;
import android.widget.ImageView;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.tracking.TrackingHelper;

class MainActivity$49 implements android.view.View.OnClickListener
{

    final MainActivity activity;
    final ImageView banner;
    final int category;
    final String imageUrl;
    final String linkUrl;
    final Boolean opensExternal;

    @Override
    public void onClick(View view)
    {
        // Hidden both now and in prefs, so it stays hidden on later launches.
        banner.setVisibility(View.GONE);
        activity.prefs.setCalSlideAdCloseClickedLastday(true);
        FlurryWrapper.logEventIfEnabled(activity.getApplicationContext(), "EVENT_PETANYAN_DOWNLOAD_TAP");
        TrackingHelper.sendCustomEvent(activity.getApplicationContext(), activity.getYSSensBeaconerSpaceID(), "ad_cat", "cat_img");
        switch (category)
        {
        case 1:
            activity.openUrl(imageUrl);
            break;

        case 3:
            // An empty URL falls back to the other one, and when both are set opensExternal
            // decides. Example: linkUrl "x", imageUrl "y" and opensExternal false open "y".
            if (linkUrl.isEmpty())
            {
                activity.openUrl(imageUrl);
                break;
            }
            if (imageUrl.isEmpty())
            {
                activity.openUrl(linkUrl);
                break;
            }
            if (opensExternal.booleanValue())
            {
                activity.openUrl(linkUrl);
                break;
            }
            activity.openUrl(imageUrl);
            break;

        default:
            break;
        }
    }

    MainActivity$49(MainActivity activity, ImageView banner, int category, String imageUrl, String linkUrl, Boolean opensExternal)
    {
        this.activity = activity;
        this.banner = banner;
        this.category = category;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.opensExternal = opensExternal;
    }
}
