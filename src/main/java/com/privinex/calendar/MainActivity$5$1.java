/*
 * Page-change listener for the fullscreen photo pager. On each selected page it updates the arrows
 * and moves favoriteIndex to the new position. It then recomputes pendingFlag against the stored
 * selectedPath, refreshes the favorite menu to match, and rebinds the ribbon button. The two
 * scroll callbacks do nothing.
 */
package com.privinex.calendar;

import android.support.v4.view.ViewPager;

class MainActivity$5$1 implements ViewPager.OnPageChangeListener
{

    final MainActivity$5 outer;
    final int decopicTier;

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        outer.activity.updateFullscreenArrows(position);
        // selectedPage is read before favoriteIndex changes.
        int selectedPage = outer.activity.findImageIndex(outer.activity.selectedPath);
        outer.activity.favoriteIndex = position;
        // pendingFlag is true on the selected photo's page. It is also true on page 0 when
        // selectedPage is -1.
        if (selectedPage == position)
        {
            // Example: with selectedPath found at index 2, selecting page 2 sets true and
            // selecting page 1 sets false.
            outer.activity.pendingFlag = true;
        } else
        if (selectedPage == -1 && position == 0)
        {
            outer.activity.pendingFlag = true;
        } else
        {
            outer.activity.pendingFlag = false;
        }
        outer.activity.updateFavoriteMenu(outer.activity.pendingFlag);
        // A new listener is attached on each page change; it reads favoriteIndex when clicked, and
        // that index was just set to position.
        outer.activity.ribbonButton.setOnClickListener(new MainActivity$5$1$1(this));
    }

    MainActivity$5$1(MainActivity$5 outer, int decopicTier)
    {
        this.outer = outer;
        this.decopicTier = decopicTier;
    }
}
