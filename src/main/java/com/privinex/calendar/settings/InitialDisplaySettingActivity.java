/*
 * Runs the initial-display settings screen with two groups of selectable rows. onCreate builds
 * three CalendarTypeItem rows, each tied to a DisplayType value, and two CalendarDefItem rows tied
 * to 0 and 1. It stores both groups in fields and then calls setupItems to refresh each row.
 * Analytics sessions open in onStart and close in onStop.
 */
package com.privinex.calendar.settings;

import android.os.Bundle;

import com.privinex.calendar.DisplayType;
import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.util.ViewUtil;

public class InitialDisplaySettingActivity extends BaseSettingsActivity
{
  private CalendarTypeItem[] displayItems;
  private CalendarDefItem[] viewModeItems;

  protected int contentViewId()
  {
    return R.layout.settings_initial_display;
  }

  @Override
  protected void onBeforeFinish()
  {
    // Frees the drawables under the screen's root view before the activity finishes.
    ViewUtil.recycleViewDrawables(findViewById(R.id.settings_initial_display_root));
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    CalendarTypeItem[] typeItems = new CalendarTypeItem[3];
    typeItems[0] = new CalendarTypeItem(this, R.id.settings_initial_display_day, getString(R.string.settings_initial_display_item_day_title), DisplayType.DAY);
    typeItems[1] = new CalendarTypeItem(this, R.id.settings_initial_display_stamp, getString(R.string.settings_initial_display_item_stamp_title), DisplayType.STAMP);
    typeItems[2] = new CalendarTypeItem(this, R.id.settings_initial_display_daystamp, getString(R.string.settings_initial_display_item_daystamp_title), DisplayType.HIDDEN);
    this.displayItems = typeItems;
    CalendarDefItem[] defItems = new CalendarDefItem[2];
    defItems[0] = new CalendarDefItem(this, R.id.settings_initial_calendar_grid, getString(R.string.settings_initial_display_grid), 0);
    defItems[1] = new CalendarDefItem(this, R.id.settings_initial_calendar_list, getString(R.string.settings_initial_display_list), 1);
    this.viewModeItems = defItems;
    setupItems();
  }

  protected void onDestroy()
  {
    this.displayItems = null;
    super.onDestroy();
  }

  protected void onStart()
  {
    super.onStart();
    FlurryWrapper.startSession(this);
  }

  protected void onStop()
  {
    super.onStop();
    FlurryWrapper.endSession(this);
  }

  /**
   * Calls refresh on every row of both groups. It dereferences both arrays, so it must run after
   * onCreate has assigned them; called earlier, it would throw a NullPointerException.
   */
  final void setupItems()
  {
    for (CalendarTypeItem typeItem : this.displayItems)
      typeItem.refresh();
    for (CalendarDefItem defItem : this.viewModeItems)
      defItem.refresh();
  }
}
