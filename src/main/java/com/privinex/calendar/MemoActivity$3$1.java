package com.privinex.calendar;

import android.widget.EditText;

class MemoActivity$3$1
  implements FontSizeCallback
{
  final MemoActivity$3 clickListener;
  
  MemoActivity$3$1(MemoActivity$3 clickListener)
  {
    this.clickListener = clickListener;
  }
  
  @Override
  public void onSizeSelected(int size)
  {
    // The size is read back from the field after it is applied, so the stored value matches what
    // is shown. A selected size of 0 stores the previous size.
    this.clickListener.activity.applyFontSize(size);
    MemoActivity.putMemoInt(this.clickListener.activity, "memo_font_size", Math.round(((EditText)this.clickListener.activity.findViewById(R.id.memo_edittext)).getTextSize() / this.clickListener.activity.getResources().getDisplayMetrics().scaledDensity));
  }
}
