/*
 * Replaces the device calendar events imported into the app database with a fresh copy. Inside one
 * transaction it deletes events of source type 1 in the range. It then reads provider events
 * starting in that range and adds each to the day record for its start date. A runtime error
 * anywhere ends the transaction without marking it successful, so the deletion is rolled back
 * along with any partial import; the error is logged, not thrown.
 */
package com.privinex.calendar.googlecal;

import android.app.Activity;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.util.DateUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class GoogleImporter {
    /**
     * The window reaches 180 days back and 366 days forward, 546 days in all.
     */
    private static final long PAST_RANGE_MILLIS = DateUtil
            .daysToMillis(180L /* 半年 */);
    private static final long FUTURE_RANGE_MILLIS = DateUtil
            .daysToMillis(366L /* １年 */);

    /**
     * Androidが保持するカレンダーからデータを読み込みます。
     * 本日から、180日遡った日を起点にデータの取込を行います。
     */
    public static void importFromGoogle(Activity activity) {
        try {
            // trasactionのコマンド
            CalendarDatabase.getInstance(activity).getDatabase().beginTransaction();
            try {

                // 本日を起点に180日遡る。
                Calendar calendar = Calendar.getInstance();
                // The window starts at today's cleared time minus 180 days; lastDate is that start
                // plus 546 days, which equals today's cleared time plus 366 days.
                DateUtil.clearTime(calendar);
                calendar.setTimeInMillis(calendar.getTimeInMillis()
                        - PAST_RANGE_MILLIS);
                Date firstDate = calendar.getTime();
                Date lastDate = new Date(firstDate.getTime() + PAST_RANGE_MILLIS
                        + FUTURE_RANGE_MILLIS);

                // Deleting first keeps a re-run from duplicating events already imported in this
                // range.
                Schedules
                        .deleteBySourceTypeInRange(activity,
                                1,
                                firstDate, lastDate);

                // androidの端末に登録された期間の指定取得。
                ClosableScheduleIterator googleItr = GoogleCalendarReader
                        .fetchEvents(activity, firstDate, lastDate);
                try {
                    while (googleItr.hasNext()) {
                        EventRecord calendarEvent = (EventRecord) googleItr
                                .next();
                        Schedules day = Schedules.getOrCreateDay(activity,
                                calendarEvent.getStartCalendar().getTime());
                        // Events whose day record can't be obtained are skipped.
                        if (day != null) {
                            day.addSchedule(activity, calendarEvent, 0);
                        }
                    }
                } finally {
                    try {
                        // The iterator is closed even if reading fails.
                        googleItr.close();
                    } catch (IOException e) {
                        FlurryWrapper.logError("Importer", "importFromGoogle",
                                e);
                        e.printStackTrace();
                    }
                }
                // Reached only when everything above succeeded; otherwise endTransaction rolls
                // back.
                CalendarDatabase.getInstance(activity).getDatabase().setTransactionSuccessful();
            } finally {
                CalendarDatabase.getInstance(activity).getDatabase().endTransaction();
            }
        } catch (RuntimeException e) {
            FlurryWrapper.logError("Importer", "importFromGoogle", e);
            e.printStackTrace();
        }
    }

}
