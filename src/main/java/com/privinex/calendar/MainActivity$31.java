package com.privinex.calendar;

import android.app.Dialog;
import android.view.View;

import com.privinex.calendar.stamp.DecoStampDao;
import com.privinex.calendar.stamp.StampHistory;

/**
 * Confirm button for deleting a stamp. It marks the stamp deleted, reloads the palette, removes it from
 * history, then closes the dialog.
 */
class MainActivity$31 implements android.view.View.OnClickListener
{

    final MainActivity activity;
    final int stampId;
    final Dialog dlg;

    @Override
    public void onClick(View view)
    {
        DecoStampDao.setDeleteStatus(activity, stampId, 1);
        activity.calendarView.refreshDays();
        StampHistory.getInstance(activity).removeStamp(stampId);
        // The dialog is closed only if it is still showing, so a repeated tap is harmless.
        if (dlg.isShowing())
        {
            dlg.dismiss();
        }
    }

    MainActivity$31(MainActivity activity, int stampId, Dialog dlg)
    {
        this.activity = activity;
        this.stampId = stampId;
        this.dlg = dlg;
    }
}
