/*
 * Memo editor screen that keeps one text memo and its font size in the "memo_shared_preference"
 * preferences file. onCreate loads the saved text into the edit box and wires the save, clear and
 * font-size buttons. Clear and font size go through dialogs that call back into the activity. Save
 * writes the text and size and finishes the screen, while choosing a size applies and stores it at
 * once. onResume reapplies the stored size, and onPause asks CalendarWidgetService to update with
 * types 0, 1 and 2.
 */
package com.privinex.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.settings.BaseSettingsActivity;
import com.privinex.calendar.widget.CalendarWidgetService;

public class MemoActivity
  extends BaseSettingsActivity
{
  /**
   * Both dialogs are created in onCreate and reused for every click of the clear and font-size
   * buttons.
   */
  MemoClearDialog clearDialog = null;
  MemoFontSizeDialog fontSizeDialog = null;
  
  public static int getFontSize(Context context)
  {
    int j = getMemoInt(context, "memo_font_size");
    int i = j;
    // Fall back to the default memo text size when none has been saved
    if (j == 0) {
      // The dimension is in pixels, and dividing by density converts it to dp with the cast
      // truncating. For example, 42 px at density 3.0 gives 14.
      i = (int)(context.getResources().getDimension(R.dimen.widget_schedule_memo_normal) / context.getResources().getDisplayMetrics().density);
    }
    return i;
  }
  
  /**
   * A missing key reads as 0, which callers treat as "no size saved".
   */
  public static int getMemoInt(Context context, String key)
  {
    return context.getSharedPreferences("memo_shared_preference", Context.MODE_PRIVATE).getInt(key, 0);
  }
  
  public static String getMemoString(Context context, String key)
  {
    // Returns an empty string when no memo is stored, which onCreate treats as nothing to load.
    return context.getSharedPreferences("memo_shared_preference", Context.MODE_PRIVATE).getString(key, "");
  }
  
  static void putMemoInt(Context context, String key, int value)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("memo_shared_preference", Context.MODE_PRIVATE).edit();
    editor.putInt(key, value);
    // commit writes synchronously, so the value is stored before the caller goes on, for instance
    // before Save calls finish.
    editor.commit();
  }
  
  static void putMemoString(Context context, String key, String value)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("memo_shared_preference", Context.MODE_PRIVATE).edit();
    editor.putString(key, value);
    editor.commit();
  }
  
  @Override
  protected int contentViewId()
  {
    return R.layout.memo_activity;
  }
  
  /**
   * The size is passed to setTextSize(float), which takes scaled-pixel units. A size of 0 means no
   * size was chosen, and the current size is left as it is.
   */
  void applyFontSize(int size)
  {
    if (size != 0)
    {
      ((EditText)findViewById(R.id.memo_edittext)).setTextSize(size);
      findViewById(R.id.memo_edittext).invalidate();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The keyboard opens for typing right away.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    setAutoLock(false);
    FlurryWrapper.logEvent("EVENT_WIDGET_MEMO_BUTTON_PUSH");
    String memo = getMemoString(this, "memo_content");
    // An empty stored memo leaves the edit box with whatever text the layout gives it.
    if ((memo != null) && (memo.length() > 0)) {
      ((EditText)findViewById(R.id.memo_edittext)).setText(memo);
    }
    findViewById(R.id.memo_edittext).requestFocus();
    // The dialogs are built once here and then reused for every clear and font-size click.
    this.fontSizeDialog = new MemoFontSizeDialog(this);
    this.clearDialog = new MemoClearDialog(this);
    findViewById(R.id.memo_save_button).setOnClickListener(new SaveClickListener(this));
    findViewById(R.id.memo_clear_button).setOnClickListener(new ClearClickListener(this));
    findViewById(R.id.memo_font_size_button).setOnClickListener(new FontSizeClickListener(this));
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    // This runs on every pause, whether or not the memo was saved. Each of the three service
    // starts uses a fresh intent with its own widget_service_type: 0, 1 and 2.
    Intent intent = new Intent();
    intent.setClass(this, CalendarWidgetService.class);
    intent.putExtra("widget_service_type", 0);
    startService(intent);
    intent = new Intent();
    intent.setClass(this, CalendarWidgetService.class);
    intent.putExtra("widget_service_type", 1);
    startService(intent);
    intent = new Intent();
    intent.setClass(this, CalendarWidgetService.class);
    intent.putExtra("widget_service_type", 2);
    startService(intent);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Reapplied on each resume so that the stored size, or the default when none is stored, shows
    // in the edit box.
    applyFontSize(getFontSize(this));
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    // Paired with endSession in onStop, both on the application context.
    FlurryWrapper.startSession(getApplicationContext());
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    FlurryWrapper.endSession(getApplicationContext());
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
  }
  
  static class SaveClickListener
    implements View.OnClickListener
  {
    final MemoActivity activity;
    
    SaveClickListener(MemoActivity activity)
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
      // finish leads to onPause, which sends the widget refresh requests after the memo has
      // already been committed.
      this.activity.finish();
    }
  }
  
  /**
   * Only the callback's onConfirm empties the edit box, so closing the confirmation dialog another
   * way changes nothing.
   */
  static class ClearClickListener
    implements View.OnClickListener
  {
    final MemoActivity activity;
    
    ClearClickListener(MemoActivity activity)
    {
      this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
      ClearConfirmCallback callback = new ClearConfirmCallback(this);
      this.activity.clearDialog.show(this.activity, callback);
    }
  }
  
  static class ClearConfirmCallback
    implements MemoClearCallback
  {
    final ClearClickListener clickListener;
    
    ClearConfirmCallback(ClearClickListener clickListener)
    {
      this.clickListener = clickListener;
    }
    
    @Override
    public void onConfirm()
    {
      ((EditText)this.clickListener.activity.findViewById(R.id.memo_edittext)).setText("");
    }
  }
  
  static class FontSizeClickListener
    implements View.OnClickListener
  {
    final MemoActivity activity;
    
    FontSizeClickListener(MemoActivity activity)
    {
      this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
      FontSizeSelectedCallback callback = new FontSizeSelectedCallback(this);
      this.activity.fontSizeDialog.show(this.activity, callback);
    }
  }
  
  static class FontSizeSelectedCallback
    implements FontSizeCallback
  {
    final FontSizeClickListener clickListener;
    
    FontSizeSelectedCallback(FontSizeClickListener clickListener)
    {
      this.clickListener = clickListener;
    }
    
    @Override
    public void onSizeSelected(int size)
    {
      this.clickListener.activity.applyFontSize(size);
      // The stored value is read back from the view rather than taken from size. Example: size 18
      // at scaled density 2.0 becomes 36 px and is stored as 18. A size of 0 leaves the view
      // unchanged and stores its current size.
      MemoActivity.putMemoInt(this.clickListener.activity, "memo_font_size", Math.round(((EditText)this.clickListener.activity.findViewById(R.id.memo_edittext)).getTextSize() / this.clickListener.activity.getResources().getDisplayMetrics().scaledDensity));
    }
  }
}
