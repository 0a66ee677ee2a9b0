/*
 * Bridges schedule changes to alarms: each added event record gets an alarm set through the
 * activity, and each deleted record has its alarm cancelled.
 */
package com.privinex.calendar;

import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.ScheduleListener;

class MainActivity$54
  implements ScheduleListener
{
  final MainActivity activity;
  
  MainActivity$54(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onScheduleAdded(EventRecord record)
  {
    this.activity.setScheduleAlarm(record);
  }
  
  @Override
  public void onScheduleDeleted(EventRecord record)
  {
    this.activity.cancelScheduleAlarm(record);
  }
}
