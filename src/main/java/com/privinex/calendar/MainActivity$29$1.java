/*
 * Center-button listener of the missing-stamp dialog. It clears the downloading flag, redraws the
 * calendar days and dismisses the dialog if it is still showing.
 */
package com.privinex.calendar;

import android.app.Dialog;
import android.view.View;

import com.privinex.calendar.stamp.StampManager;

class MainActivity$29$1
  implements View.OnClickListener
{
  final MainActivity$29 owner;
  final Dialog dialog;

  MainActivity$29$1(MainActivity$29 owner, Dialog dialog)
  {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view)
  {
    StampManager.setDownloading(false);
    this.owner.activity.calendarView.refreshDays();
    if (this.dialog.isShowing())
      this.dialog.dismiss();
  }
}
