/*
 * Click handler that closes the stored dialog and skips the call when isShowing reports it already
 * closed.
 */
package com.privinex.calendar;

import android.app.Dialog;
import android.view.View;

class MainActivity$44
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
    }

    MainActivity$44(MainActivity activity, Dialog dlg)
    {
        this.activity = activity;
        this.dlg = dlg;
    }
}
