/*
 * Confirm handler for removing the current fullscreen photo from a day's view. It closes the
 * dialog and the photo popup and adds the photo's path to FoundImageCache, which the fullscreen
 * loader skips. It then fixes the day's favorite in CalendarDatabase and redraws the calendar for
 * fullscreenDate. The flag passed to updateCalendarView is set true only when other photos remain
 * for that day.
 */
package com.privinex.calendar;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.images.FoundImageCache;

import java.util.Calendar;

class MainActivity$37
    implements android.view.View.OnClickListener
{

    final MainActivity activity;
    final Dialog dlg;

    @Override
    public void onClick(View view)
    {
        if (dlg.isShowing())
        {
            dlg.dismiss();
        }
        if (activity.photoPopup.isShowing())
        {
            activity.photoPopup.dismiss();
        }
        // Stays false unless the multi-photo branch runs. The catch below does not reset it, so
        // the redraw at the end still runs after an exception.
        boolean flag = false;
        try
        {
            if (activity.favoriteIndex < activity.items.size())
            {
                String path = activity.items.get(activity.favoriteIndex).getPath();
                // If the path cannot be cached, the handler returns early and skips the calendar
                // redraw.
                if (!FoundImageCache.addToCache(activity, path))
                {
                    Toast.makeText(activity, R.string.photo_delete_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                // items still holds the removed photo here, so more than one entry means at least
                // one photo is left.
                if (activity.items.size() > 1)
                {
                    int i = activity.findImageIndex(activity.selectedPath);
                    if (activity.favoriteIndex == i)
                    {
                        // the removed photo was the selected one: pick another photo of the day
                        if (activity.favoriteIndex == 0)
                        {
                            // Example: removing index 0 of [a, b, c] picks b at index 1, and
                            // removing index 2 picks a at index 0.
                            activity.selectedPath = activity.items.get(1).getPath();
                        } else
                        {
                            activity.selectedPath = activity.items.get(0).getPath();
                        }
                        CalendarDatabase.getInstance(activity.getApplicationContext()).insertFavorite(activity.dateFormat.format(activity.fullscreenDate), activity.selectedPath);
                    }
                    flag = true;
                } else
                {
                    // The day's last photo was removed, so its favorite row is deleted.
                    CalendarDatabase.getInstance(activity.getApplicationContext()).deleteFavorite(activity.dateFormat.format(activity.fullscreenDate));
                    flag = false;
                }
                // A zero remind date marks the first removal; storing the current time keeps the
                // intro dialog from showing again.
                if (activity.prefs.getRemindPhotoDate() == 0L)
                {
                    activity.prefs.setRemindPhotoDate(Calendar.getInstance().getTimeInMillis());
                    activity.showDeletedIntroDialog();
                }
            } else
            {
                flag = false;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(activity.fullscreenDate);
        activity.updateCalendarView(calendar, flag, false);
    }

    MainActivity$37(MainActivity activity, Dialog dlg)
    {
        this.activity = activity;
        this.dlg = dlg;
    }
}
