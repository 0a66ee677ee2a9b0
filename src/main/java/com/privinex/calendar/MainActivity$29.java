/*
 * Runnable that builds and shows a title-less, full-screen dialog with a transparent background,
 * telling that the stamp download does not exist. Its single OK center button is handled by
 * MainActivity$29$1.
 */
package com.privinex.calendar;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

class MainActivity$29
  implements Runnable
{
  final MainActivity activity;

  MainActivity$29(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    Dialog dialog = new Dialog(this.activity);
    // The feature must be requested before setContentView.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.setContentView(R.layout.dialog_notitle_single);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    ((TextView)dialog.findViewById(R.id.dialog_message)).setText(this.activity.getString(R.string.stamp_download_not_exists));
    ((TextView)dialog.findViewById(R.id.dialog_word)).setText(android.R.string.ok);
    dialog.findViewById(R.id.dialog_center).setOnClickListener(new MainActivity$29$1(this, dialog));
    // Not cancelable, so the back key cannot close it; only the center button dismisses it and
    // clears the downloading flag.
    dialog.setCancelable(false);
    // Showing a dialog for a finishing activity can fail with a bad window token, so the dialog is
    // not shown then.
    if (!this.activity.isFinishing())
      dialog.show();
  }
}
