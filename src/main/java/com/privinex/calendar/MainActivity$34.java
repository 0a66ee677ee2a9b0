/*
 * Click handler that calls MainActivity.showNextPage and holds nothing but the activity reference.
 */
package com.privinex.calendar;

import android.view.View;

class MainActivity$34 implements android.view.View.OnClickListener
{

    final MainActivity activity;

    @Override
    public void onClick(View view)
    {
        activity.showNextPage();
    }

    MainActivity$34(MainActivity activity)
    {
        this.activity = activity;
    }
}
