/*
 * Switches MainActivity into fullscreen photo view for one date and loads that day's photos that
 * are not in FoundImageCache. If there are none, it undoes the switch and restarts calendar
 * drawing. Otherwise it fills the ViewPager and wires the page listener and ribbon button with the
 * Decopic version tier. It then reads the day's favorite path from CalendarDatabase and uses it to
 * choose the starting page and favorite menu state.
 */
package com.privinex.calendar;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.privinex.calendar.connect.PackageNames;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.images.FoundImageCache;
import com.privinex.calendar.images.PhotoPagerAdapter;

import java.util.Calendar;

class MainActivity$5 implements Runnable
{

    final MainActivity activity;
    final Calendar date;
    final boolean animated;

    @Override
    public void run()
    {
        // i first holds the version tier, which both listeners capture before i is reused for the
        // favorite's index.
        int i = PackageNames.getDecopicVersionTier(activity);
        activity.setFullscreen(true);
        activity.fullscreenDate = date.getTime();
        activity.items = FoundImageCache.findUncachedImages(activity.getApplicationContext(), activity.fullscreenDate);
        // With no photos, fullscreenDate is cleared and the header, draw thread and calendar pages
        // are restored.
        if (activity.items.size() == 0)
        {
            activity.setFullscreen(false);
            activity.fullscreenDate = null;
            activity.findViewById(R.id.header).setVisibility(View.VISIBLE);
            activity.startDrawThread();
            activity.resumeCalendarPages();
            activity.requestRedraw();
            return;
        }
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(activity.items.size(), activity, date);
        ViewPager viewpager = (ViewPager)activity.findViewById(R.id.view_pager);
        viewpager.destroyDrawingCache();
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(new MainActivity$5$1(this, i));
        activity.ribbonButton = (ImageButton)activity.findViewById(R.id.fs_deco_img);
        FrameLayout ribbonFrame = (FrameLayout)activity.findViewById(R.id.fs_deco_imgf);
        // The ribbon is disabled and hidden unless the cat_decopic_flg pref is true and the API
        // level is 14 or higher; the listener below is attached either way.
        if (!activity.prefs.getBoolean("cat_decopic_flg", false) || Build.VERSION.SDK_INT < 14)
        {
            activity.ribbonButton.setEnabled(false);
            ribbonFrame.setVisibility(View.GONE);
        }
        activity.ribbonButton.setOnClickListener(new MainActivity$5$2(this, i));
        activity.selectedPath = CalendarDatabase.getInstance(activity.getApplicationContext()).getFavoritePath(activity.dateFormat.format(date.getTime()));
        i = activity.findImageIndex(activity.selectedPath);
        // An animated entry always starts on page 0, and the menu gets false only when the
        // favorite sits at an index above 0.
        if (animated)
        {
            if (i > 0)
            {
                activity.updateFavoriteMenu(false);
            } else
            {
                activity.updateFavoriteMenu(true);
            }
            viewpager.setCurrentItem(0);
            activity.updateFullscreenArrows(0);
            activity.favoriteIndex = 0;
            return;
        }
        activity.updateFavoriteMenu(true);
        // A non-animated entry opens on the favorite's page, and any index of 0 or below lands on
        // page 0. Example: a favorite at index 3 opens page 3 with arrows and favoriteIndex set to
        // 3.
        if (i > 0)
        {
            viewpager.setCurrentItem(i);
            activity.updateFullscreenArrows(i);
            activity.favoriteIndex = i;
            return;
        } else
        {
            viewpager.setCurrentItem(0);
            activity.updateFullscreenArrows(0);
            activity.favoriteIndex = 0;
            return;
        }
    }

    MainActivity$5(MainActivity activity, Calendar date, boolean animated)
    {
        this.activity = activity;
        this.date = date;
        this.animated = animated;
    }
}
