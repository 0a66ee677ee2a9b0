/*
 * Turns a FireworkEvent into an EventRecord for the calendar, placed in a slot from the schedule
 * of its start day. Start and end dates are copied when present. Exact times and the default
 * reminder apply only to events that were not merged.
 */
package com.privinex.calendar.fireworks;

import android.content.Context;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;

import java.util.Calendar;

public class FireworkEventFactory {

    public static EventRecord createEvent(Context context, FireworkEvent event, Settings2 settings) {
        Schedules ss = Schedules.getOrCreateDay(context, event.startDate);
        EventRecord record = new EventRecord();
        // The category comes from the day's findFreePosition(0).
        record.setCategory(ss.findFreePosition(0));
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        if (event.startDate != null) {
            startCalendar.setTimeInMillis(event.startDate.getTime());
            record.setStartDate(startCalendar);
            // A merged record stands for several listings, so it keeps only the date and gets no
            // single start time or reminder.
            if (!event.merged) {
                record.setStartTime(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
                record.setReminder(settings.isAlarmDefaultOn(context));
            }
        }
        // endDate is null when the feed gave no end or an end of 00:00, and the record is then
        // left without an end.
        if (event.endDate != null) {
            endCalendar.setTimeInMillis(event.endDate.getTime());
            record.setEndDate(endCalendar);
            if (!event.merged) {
                record.setEndTime(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
            }
        }
        record.setContent(event.details);
        record.setTitle(event.title);
        record.setRepeatUntil(-1L);
        record.setStamp(Stamp.getDefaultStamp(context, context.getResources()));
        record.setReminderOffset(2);
        return record;
    }

}
