/*
 * Click handler that calls MainActivity.showPreviousPage and holds only the activity reference.
 */
package com.privinex.calendar;

import android.view.View;

class MainActivity$45 implements android.view.View.OnClickListener
{

    final MainActivity activity;

    @Override
    public void onClick(View view)
    {
        activity.showPreviousPage();
    }

    MainActivity$45(MainActivity activity)
    {
        this.activity = activity;
    }
}
