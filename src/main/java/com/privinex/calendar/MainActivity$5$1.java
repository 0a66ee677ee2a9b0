package com.privinex.calendar;

import android.support.v4.view.ViewPager;

/**
 * Page-change listener for the fullscreen photo pager.
 */
class MainActivity$5$1 implements ViewPager.OnPageChangeListener
{

    final MainActivity$5 outer;
    final int index;

    @Override
    public void onPageScrollStateChanged(int i)
    {
    }

    @Override
    public void onPageScrolled(int i, float f, int j)
    {
    }

    @Override
    public void onPageSelected(int i)
    {
        outer.activity.updateFullscreenArrows(i);
        // j is read before favoriteIndex changes.
        int j = outer.activity.findImageIndex(outer.activity.selectedPath);
        outer.activity.favoriteIndex = i;
        // pendingFlag is true on the selected photo's page. It is also true on page 0 when j is
        // -1.
        if (j == i)
        {
            outer.activity.pendingFlag = true;
        } else
        if (j == -1 && i == 0)
        {
            outer.activity.pendingFlag = true;
        } else
        {
            outer.activity.pendingFlag = false;
        }
        outer.activity.updateFavoriteMenu(outer.activity.pendingFlag);
        // The ribbon listener is replaced on each page change.
        outer.activity.ribbonButton.setOnClickListener(new MainActivity$5$1$1(this));
    }

    MainActivity$5$1(MainActivity$5 outer, int index)
    {
        this.outer = outer;
        this.index = index;
    }
}
