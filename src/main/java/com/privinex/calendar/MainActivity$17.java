/*
 * Calendar layout whose renderer comes from the PartFactory given at construction. The factory is
 * called with this layout as host each time createRenderer runs.
 */
package com.privinex.calendar;

import com.privinex.calendar.core.PartFactory;
import com.privinex.calendar.core.ViewPart;

class MainActivity$17 extends BaseCalendarLayout
{
  final MainActivity activity;
  final PartFactory pageFactory;

  MainActivity$17(MainActivity activity, MainActivity host, PartFactory factory)
  {
    super(host);
    this.activity = activity;
    this.pageFactory = factory;
  }

  @Override
  protected ViewPart createRenderer()
  {
    return this.pageFactory.createPart(this);
  }
}
