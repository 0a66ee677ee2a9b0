/*
 * Click handler that builds an import intent from type and itemId with SeleneImportHelper, starts
 * it as a service, then closes the dialog. Any exception while building or starting the intent is
 * printed and swallowed, so the dialog is dismissed even when the import never starts.
 */
package com.privinex.calendar;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.privinex.calendar.connect.SeleneImportHelper;

class MainActivity$46 implements android.view.View.OnClickListener
{

    final MainActivity activity;
    final int type;
    final long itemId;
    final Dialog dlg;

    @Override
    public void onClick(View view)
    {
        try
        {
            Intent intent = SeleneImportHelper.createImportIntent(type, itemId);
            activity.startService(intent);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        if (dlg.isShowing())
        {
            dlg.dismiss();
        }
    }

    MainActivity$46(MainActivity activity, int type, long itemId, Dialog dlg)
    {
        this.activity = activity;
        this.type = type;
        this.itemId = itemId;
        this.dlg = dlg;
    }
}
