package com.privinex.calendar;

import android.view.View;

class MemoActivity$2
  implements View.OnClickListener
{
  final MemoActivity activity;
  
  MemoActivity$2(MemoActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    MemoActivity$2$1 callback = new MemoActivity$2$1(this);
    this.activity.clearDialog.show(this.activity, callback);
  }
}
