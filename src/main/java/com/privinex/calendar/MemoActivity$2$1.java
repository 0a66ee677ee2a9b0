package com.privinex.calendar;

import android.widget.EditText;

class MemoActivity$2$1
  implements MemoClearCallback
{
  final MemoActivity$2 clickListener;
  
  MemoActivity$2$1(MemoActivity$2 clickListener)
  {
    this.clickListener = clickListener;
  }
  
  @Override
  public void onConfirm()
  {
    ((EditText)this.clickListener.activity.findViewById(R.id.memo_edittext)).setText("");
  }
}
