package com.privinex.calendar;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

class MemoActivity$1
  implements View.OnClickListener
{
  final MemoActivity activity;
  
  MemoActivity$1(MemoActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    // The pixel text size is stored divided by scaled density. For example, 36 px at scaled
    // density 3.0 is stored as 12.
    MemoActivity.putMemoString(this.activity, "memo_content", ((EditText)this.activity.findViewById(R.id.memo_edittext)).getText().toString());
    MemoActivity.putMemoInt(this.activity, "memo_font_size", Math.round(((EditText)this.activity.findViewById(R.id.memo_edittext)).getTextSize() / this.activity.getResources().getDisplayMetrics().scaledDensity));
    // Hides the keyboard before the activity closes.
    this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.message_saved), Toast.LENGTH_SHORT).show();
    this.activity.finish();
  }
}
