package com.privinex.calendar;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

class MainActivity$29
  implements Runnable
{
  final MainActivity activity;

  MainActivity$29(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  @Override
  public void run()
  {
    Dialog localDialog = new Dialog(this.activity);
    // The feature must be requested before setContentView.
    localDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    localDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    localDialog.setContentView(R.layout.dialog_notitle_single);
    localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    ((TextView)localDialog.findViewById(R.id.dialog_message)).setText(this.activity.getString(R.string.stamp_download_not_exists));
    ((TextView)localDialog.findViewById(R.id.dialog_word)).setText(android.R.string.ok);
    localDialog.findViewById(R.id.dialog_center).setOnClickListener(new MainActivity$29$1(this, localDialog));
    // Not cancelable, so only the center button closes it.
    localDialog.setCancelable(false);
    // Not shown while the activity is finishing.
    if (!this.activity.isFinishing())
      localDialog.show();
  }
}
