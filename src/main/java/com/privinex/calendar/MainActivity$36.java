/*
 * Handles taps in the photo menu list by turning the row into its item's icon type and comparing
 * that with three ids on MainActivity: favorite, delete and help. A match opens the matching check
 * dialog or PhotoDialogActivity and leaves the photo popup open. A row that matches none, or lies
 * past the list's end, just closes the popup.
 */
package com.privinex.calendar;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privinex.calendar.images.PhotoDialogActivity;

class MainActivity$36 implements android.widget.AdapterView.OnItemClickListener
{

    final MainActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id)
    {
        if (i < MainActivity.photoMenuItems.size())
        {
            // The row index is overwritten with the icon type, so from here on i holds a menu id,
            // not a position.
            i = MainActivity.photoMenuItems.get(i).getIconType();
            if (i == activity.favoriteOffState)
            {
                activity.showFavoriteCheckDialog();
                return;
            }
            if (i == activity.deleteMenuId)
            {
                activity.showDeletedCheckDialog();
                return;
            }
            if (i == activity.helpMenuId)
            {
                Intent intent = new Intent();
                intent.setClass(activity, PhotoDialogActivity.class);
                activity.startActivity(intent);
                return;
            }
        }
        if (activity.photoPopup.isShowing())
        {
            activity.photoPopup.dismiss();
        }
    }

    MainActivity$36(MainActivity activity)
    {
        this.activity = activity;
    }
}
