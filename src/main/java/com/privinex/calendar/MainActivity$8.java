/*
 * Click handler that moves the calendar pager one page forward. Past the last page, ViewPager
 * clamps the index to the last item.
 */
package com.privinex.calendar;

import android.support.v4.view.ViewPager;
import android.view.View;

class MainActivity$8
  implements View.OnClickListener
{
  final MainActivity activity;
  
  MainActivity$8(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    ViewPager pager = (ViewPager)this.activity.findViewById(R.id.view_pager);
    pager.setCurrentItem(pager.getCurrentItem() + 1);
  }
}
