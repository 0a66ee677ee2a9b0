package com.privinex.calendar;

import android.view.View;

class MemoActivity$3
  implements View.OnClickListener
{
  final MemoActivity activity;
  
  MemoActivity$3(MemoActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    // The chosen size reaches the memo through the callback.
    MemoActivity$3$1 callback = new MemoActivity$3$1(this);
    this.activity.fontSizeDialog.show(this.activity, callback);
  }
}
