/*
 * Confirm handler for the favorite toggle in fullscreen photo view. It takes the photo on the
 * ViewPager's current page as selectedPath and stores it in CalendarDatabase as the day's favorite
 * unless pendingFlag was already set. It then flips pendingFlag, closes the dialog and the photo
 * popup, and refreshes the favorite menu.
 */
package com.privinex.calendar;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.privinex.calendar.database.CalendarDatabase;

class MainActivity$39
    implements android.view.View.OnClickListener
{

    final MainActivity activity;
    final Dialog dlg;

    @Override
    public void onClick(View view)
    {
        try
        {
            ViewPager viewpager = (ViewPager)activity.findViewById(R.id.view_pager);
            activity.selectedPath = activity.items.get(viewpager.getCurrentItem()).getPath();
            // Example: a false pendingFlag saves the favorite and becomes true; a second confirm
            // skips the save and sets it back to false.
            if (!activity.pendingFlag)
            {
                CalendarDatabase.getInstance(activity.getApplicationContext()).insertFavorite(activity.dateFormat.format(activity.fullscreenDate), activity.selectedPath);
            }
            activity.pendingFlag = !activity.pendingFlag;
            if (dlg.isShowing())
            {
                dlg.dismiss();
            }
            if (activity.photoPopup.isShowing())
            {
                activity.photoPopup.dismiss();
            }
            activity.updateFavoriteMenu(true);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    MainActivity$39(MainActivity activity, Dialog dlg)
    {
        this.activity = activity;
        this.dlg = dlg;
    }
}
