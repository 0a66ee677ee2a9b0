/*
 * Click handler that records the how-to guide as completed in prefs, then opens HowToActivity with
 * three integer extras: type 5, next_class 2 and page_count 1.
 */
package com.privinex.calendar;

import android.content.Intent;
import android.view.View;

import com.privinex.calendar.howto.HowToActivity;

class MainActivity$4
    implements android.view.View.OnClickListener
{

    final MainActivity activity;

    @Override
    public void onClick(View view)
    {
        activity.prefs.setHowToCompleted(true);
        Intent intent = new Intent();
        intent.setClass(activity, HowToActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("next_class", 2);
        intent.putExtra("page_count", 1);
        activity.startActivity(intent);
    }

    MainActivity$4(MainActivity activity)
    {
        this.activity = activity;
    }
}
