/*
 * Toggles the photo popup that is anchored to the given button. A click while the popup is showing
 * dismisses it; otherwise the click records the first-open time if none is stored yet and shows
 * the popup.
 */
package com.privinex.calendar;

import android.view.View;
import android.widget.ImageButton;

import java.util.Calendar;

class MainActivity$9
  implements View.OnClickListener
{
  final MainActivity activity;
  final ImageButton button;
  
  MainActivity$9(MainActivity activity, ImageButton button)
  {
    this.activity = activity;
    this.button = button;
  }
  
  @Override
  public void onClick(View view)
  {
    if (this.activity.photoPopup.isShowing())
    {
      this.activity.photoPopup.dismiss();
      return;
    }
    // Remember when the popup was first opened
    if (this.activity.prefs.getNewPhotoDate() == 0L) {
      this.activity.prefs.setNewPhotoDate(Calendar.getInstance().getTimeInMillis());
    }
    // Example: a 48 px wide button gives an x offset of -96, shifting the popup left of the
    // button. The -10 y offset lifts the popup 10 px toward the button.
    this.activity.photoPopup.showAsDropDown(this.button, -(this.button.getWidth() * 2), -10);
  }
}
