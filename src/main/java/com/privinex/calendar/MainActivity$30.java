/*
 * Builds and shows a full-screen message dialog with no title and a single OK button; MainActivity
 * runs it as a Runnable. The center button's listener receives the dialog so it can close it.
 */
package com.privinex.calendar;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

class MainActivity$30 implements Runnable
{

    final MainActivity activity;

    MainActivity$30(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_notitle_single);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView)dialog.findViewById(R.id.dialog_message)).setText(activity.getString(R.string.stamp_download_delete_navi));
        ((TextView)dialog.findViewById(R.id.dialog_word)).setText(android.R.string.ok);
        dialog.findViewById(R.id.dialog_center).setOnClickListener(new MainActivity$30$1(this, dialog));
        // Back presses and outside touches do not dismiss it, so closing is left to the center
        // button's listener.
        dialog.setCancelable(false);
        // A finishing activity cannot host a new dialog window, so the dialog is skipped in that
        // case.
        if (!activity.isFinishing())
        {
            dialog.show();
        }
    }
}
