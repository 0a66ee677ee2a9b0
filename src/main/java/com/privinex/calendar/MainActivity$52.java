/*
 * Click handler that opens BeginnerDialogActivity for a result, so the result returns to
 * MainActivity under request code 9. If no activity is found, the exception is only printed and
 * nothing else happens.
 */
package com.privinex.calendar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.privinex.calendar.dialog.BeginnerDialogActivity;

class MainActivity$52 implements android.view.View.OnClickListener
{

    final MainActivity activity;

    @Override
    public void onClick(View view)
    {
        try
        {
            Intent intent = new Intent(activity.getApplicationContext(), BeginnerDialogActivity.class);
            activity.startActivityForResult(intent, 9);
        }
        catch (ActivityNotFoundException activitynotfoundexception)
        {
            activitynotfoundexception.printStackTrace();
        }
    }

    MainActivity$52(MainActivity activity)
    {
        this.activity = activity;
    }
}
