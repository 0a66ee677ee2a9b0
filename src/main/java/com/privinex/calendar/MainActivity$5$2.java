/*
 * First ribbon click listener, set by MainActivity$5. Like MainActivity$5$1$1, it calls
 * showDecopicDialog for the photo at favoriteIndex when items is not empty, passing the first
 * photo's date taken and the captured tier.
 */
package com.privinex.calendar;

import android.view.View;

class MainActivity$5$2 implements android.view.View.OnClickListener
{

    final MainActivity$5 outer;
    final int decopicTier;

    @Override
    public void onClick(View view)
    {
        if (outer.activity.items.size() > 0)
        {
            String path = outer.activity.items.get(outer.activity.favoriteIndex).getPath();
            outer.activity.showDecopicDialog(path, outer.activity.items.get(0).getDateTaken(), decopicTier);
        }
    }

    MainActivity$5$2(MainActivity$5 outer, int decopicTier)
    {
        this.outer = outer;
        this.decopicTier = decopicTier;
    }
}
