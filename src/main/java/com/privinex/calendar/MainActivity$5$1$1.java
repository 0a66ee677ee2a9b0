/*
 * Ribbon click listener that MainActivity$5$1 installs on each page change. When the day has
 * photos, it calls showDecopicDialog for the photo at favoriteIndex, passing the first photo's
 * date taken and the tier the page listener captured.
 */
package com.privinex.calendar;

import android.view.View;

class MainActivity$5$1$1 implements android.view.View.OnClickListener
{

    final MainActivity$5$1 pageListener;

    @Override
    public void onClick(View view)
    {
        if (pageListener.outer.activity.items.size() > 0)
        {
            String path = pageListener.outer.activity.items.get(pageListener.outer.activity.favoriteIndex).getPath();
            pageListener.outer.activity.showDecopicDialog(path, pageListener.outer.activity.items.get(0).getDateTaken(), pageListener.decopicTier);
        }
    }

    MainActivity$5$1$1(MainActivity$5$1 listener)
    {
        pageListener = listener;
    }
}
