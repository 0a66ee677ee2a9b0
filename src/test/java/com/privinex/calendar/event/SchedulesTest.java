/*
 * Exercises Schedules, the per-day store of EventRecords, together with CalendarDatabase, against
 * a Robolectric application context. Each test starts from a closed database instance, an empty
 * day cache and no listeners. It then writes through a day object and, in most tests, clears the
 * cache before reading the day back, so the assertions see what was stored. The cases cover field
 * round trips, weekly series found through findRepeatSchedules, slot conflicts and overwrites,
 * events from EventFactory, midnight end times, sync updates, alarm lookup and listener calls.
 */
package com.privinex.calendar.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privinex.calendar.database.CalendarDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Schedules keeps its cache and listeners in static state, so these three resets stop
        // records or callbacks from an earlier test from leaking into this one.
        CalendarDatabase.closeInstance();
        Schedules.clearCache();
        Schedules.clearListeners();
    }

    private static Calendar day(int year, int month, int date) {
        // clear() zeroes the hour, minute, second and milliseconds before the date is set, so two
        // calls with the same arguments give equal instants, and a lookup day matches the saved
        // day.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, date);
        return c;
    }

    private static EventRecord record(Calendar day, String title) {
        // Builds a record for a single day with only a title; times, content and category keep
        // EventRecord's defaults unless a test sets them.
        EventRecord r = new EventRecord();
        r.setStartDate(day);
        r.setEndDate(day);
        r.setTitle(title);
        return r;
    }

    private List<EventRecord> series(int type, long seriesId, Calendar from) {
        List<EventRecord> found = new ArrayList<EventRecord>();
        // Drains findRepeatSchedules into a list so that a series can be counted and edited after
        // the query; type is matched against the value given to setReminderOffset (21 in the
        // weekly test), and seriesId against the id passed to setRepeatUntil.
        ClosableScheduleIterator it = Schedules.findRepeatSchedules(context, type, seriesId, from.getTime());
        while (it.hasNext()) {
            found.add(it.next());
        }
        return found;
    }

    @Test
    public void savedScheduleIsReadBackOnItsDay() {
        Calendar may3 = day(2026, Calendar.MAY, 3);
        EventRecord r = record(may3, "Dentist");
        r.setContent("bring card");
        r.setStartTime(9, 5);
        r.setEndTime(10, 30);
        // The boolean is the overwrite flag: with false, a record already in the slot is moved
        // rather than replaced, as the slot test shows; on an empty day the record is simply
        // stored.
        assertTrue(Schedules.getOrCreateDay(context, may3.getTime()).saveSchedule(context, r, false));

        Schedules.clearCache();
        Schedules read = Schedules.getDay(context, day(2026, Calendar.MAY, 3).getTime());
        EventRecord back = read.getSchedule(0);
        assertEquals("Dentist", back.getTitle());
        assertEquals("bring card", back.getContent());
        assertEquals(9, back.getStartCalendar().get(Calendar.HOUR_OF_DAY));
        assertEquals(5, back.getStartCalendar().get(Calendar.MINUTE));
        assertEquals(30, back.getEndCalendar().get(Calendar.MINUTE));
        // A non-negative id shows that the store gave the record one; a record fresh from
        // EventFactory carries -1 instead.
        assertTrue(back.getEventId() >= 0);
        // getDay returns null for a day with nothing stored, so the neighbouring day shows that
        // the save touched only its own day.
        assertNull(Schedules.getDay(context, day(2026, Calendar.MAY, 4).getTime()));
        assertTrue(CalendarDatabase.hasData(context));
    }

    @Test
    public void weeklySeriesEditsAllOrOnlyThisOne() {
        // The schedule form's steps: the first record is stored, takes its own id as series id,
        // and a copy is added to the same slot of each following week.
        Calendar start = day(2026, Calendar.JUNE, 1);
        EventRecord first = record(start, "Swim");
        // The same 21 is later passed to series() as the type, so the query finds the records by
        // this value.
        first.setReminderOffset(21);
        Schedules firstDay = Schedules.getOrCreateDay(context, start.getTime());
        firstDay.addSchedule(context, first, 0);
        // The record is read back from the day so that its id is the stored one; that id becomes
        // the series id and is written back with replaceSchedule before any copy is made.
        EventRecord stored = firstDay.getSchedule(0);
        stored.setRepeatUntil(stored.getEventId());
        firstDay.replaceSchedule(context, stored);
        EventRecord next = new EventRecord();
        next.copyFrom(stored);
        // next is one object that moves seven days forward on each pass and is added four times,
        // giving copies one to four weeks after the first: five occurrences with the original.
        for (int i = 0; i < 4; i++) {
            next.getStartCalendar().add(Calendar.DATE, 7);
            Schedules.getOrCreateDay(context, next.getStartCalendar().getTime()).addSchedule(context, next, 0);
        }
        long seriesId = stored.getEventId();
        assertEquals(5, series(21, seriesId, start).size());

        // "All": every occurrence from the third week on is rewritten in place.
        Calendar third = day(2026, Calendar.JUNE, 15);
        Schedules.clearCache();
        // From the third week, series() yields three of the five occurrences; each is rewritten
        // into its own day, so the first two keep their titles.
        for (EventRecord r : series(21, seriesId, third)) {
            r.setTitle("Swim club");
            Schedules.getOrCreateDay(context, r.getStartCalendar().getTime()).replaceSchedule(context, r);
        }
        // "This": one occurrence is saved over its own slot and stays in the series.
        Schedules.clearCache();
        Schedules secondDay = Schedules.getDay(context, day(2026, Calendar.JUNE, 8).getTime());
        EventRecord second = new EventRecord();
        // The second week's record is copied into a new object, retitled and saved with overwrite
        // true onto its own slot; the count of five afterwards shows it kept its series
        // membership.
        second.copyFrom(secondDay.getSchedule(0));
        second.setTitle("Swim (pool closed)");
        secondDay.saveSchedule(context, second, true);

        Schedules.clearCache();
        assertEquals(5, series(21, seriesId, start).size());
        String[] expected = {"Swim", "Swim (pool closed)", "Swim club", "Swim club", "Swim club"};
        // Stepping seven days from the first day visits the five occurrences in order, and each is
        // read from slot 0 of its day.
        Calendar d = day(2026, Calendar.JUNE, 1);
        for (String title : expected) {
            assertEquals(title, Schedules.getDay(context, d.getTime()).getSchedule(0).getTitle());
            d.add(Calendar.DATE, 7);
        }
    }

    @Test
    public void savingOntoATakenSlotMovesTheOldRecordUnlessOverwriting() {
        Calendar d = day(2026, Calendar.JULY, 7);
        Schedules s = Schedules.getOrCreateDay(context, d.getTime());
        s.addSchedule(context, record(d, "A"), 0);
        EventRecord b = record(d, "B");
        // B takes slot 0, and because overwrite is false, A is moved to Schedules.syncPosition
        // instead of being lost.
        assertTrue(s.saveSchedule(context, b, false));
        assertEquals("B", s.getSchedule(0).getTitle());
        assertEquals("A", s.getSchedule(Schedules.syncPosition).getTitle());
        // The same stored record on its own slot is refused.
        EventRecord same = new EventRecord();
        same.copyFrom(s.getSchedule(0));
        assertFalse(s.saveSchedule(context, same, false));
        EventRecord c = record(d, "C");
        // With overwrite true, C replaces B in slot 0, and A stays at syncPosition.
        assertTrue(s.saveSchedule(context, c, true));
        EventRecord negative = record(d, "D");
        negative.setCategory(-1);
        // A category of -1 is refused even with overwrite true, so the day keeps its two records.
        assertFalse(s.saveSchedule(context, negative, true));

        Schedules.clearCache();
        Schedules read = Schedules.getDay(context, d.getTime());
        // After the reload there are two records, C in slot 0 and A at syncPosition; B and D are
        // gone.
        assertEquals(2, read.getSchedules().size());
        assertEquals("C", read.getSchedule(0).getTitle());
        assertEquals("A", read.getSchedule(Schedules.syncPosition).getTitle());
    }

    @Test
    public void createdEventTakesTheFirstFreeSlotAndNoId() {
        Calendar d = day(2026, Calendar.AUGUST, 2);
        Schedules s = Schedules.getOrCreateDay(context, d.getTime());
        s.addSchedule(context, record(d, "A"), 0);
        Calendar at = (Calendar) d.clone();
        at.set(Calendar.HOUR_OF_DAY, 14);
        // The record is built from a title, a memo, the 14:00 instant of the day and 0; it comes
        // back with category 1 and id -1, unlike stored records, whose ids are non-negative.
        EventRecord e = EventFactory.createEventForDay(context, "Imported", "memo", at.getTimeInMillis(), 0);
        assertEquals(1, e.getCategory());
        assertEquals(-1L, e.getEventId());
        assertTrue(s.saveSchedule(context, e, false));
        Schedules.clearCache();
        // Slot 0 is already held by A, and the created record is read back from slot 1.
        assertEquals("Imported", Schedules.getDay(context, d.getTime()).getSchedule(1).getTitle());
    }

    @Test
    public void midnightEndIsKeptAsTwentyFourHundred() {
        Calendar d = day(2026, Calendar.SEPTEMBER, 9);
        EventRecord r = record(d, "Night shift");
        r.setStartTime(22, 0);
        // An end of 24:00 is passed as an hour past 23; after the round trip the record must still
        // report an end time and show 24 as its hour text rather than 0.
        r.setEndTime(24, 0);
        Schedules.getOrCreateDay(context, d.getTime()).saveSchedule(context, r, false);
        Schedules.clearCache();
        EventRecord back = new EventRecord();
        back.copyFrom(Schedules.getDay(context, d.getTime()).getSchedule(0));
        assertTrue(back.isEndTimeSpecified());
        assertEquals("24", back.getHourText());
    }
    @Test
    public void syncedEventIsUpdatedInPlaceOrAddedInAFreeSlot() {
        Calendar d = day(2026, Calendar.OCTOBER, 5);
        Schedules s = Schedules.getOrCreateDay(context, d.getTime());
        s.addSchedule(context, record(d, "Own"), 0);
        EventRecord synced = record(d, "Meeting");
        synced.setReminderOffset(1);
        synced.setUpdatedAt(77L);
        // Slot 0 is taken by Own, so the synced record lands in slot 1, and its id is kept to
        // address it in the update.
        s.addSchedule(context, synced, 0);
        long id = s.getSchedule(1).getEventId();

        EventRecord changed = record(d, "Meeting moved to room B");
        changed.setReminderOffset(1);
        changed.setUpdatedAt(77L);
        // With the stored id, updateSyncSchedule rewrites that record in place and keeps its id;
        // with -1, as for other, the event goes to the next free slot, here 2, giving three
        // records in all.
        s.updateSyncSchedule(context, changed, id);
        EventRecord other = record(d, "Call");
        other.setReminderOffset(1);
        other.setUpdatedAt(78L);
        s.updateSyncSchedule(context, other, -1);

        Schedules.clearCache();
        Schedules read = Schedules.getDay(context, d.getTime());
        assertEquals(3, read.getSchedules().size());
        assertEquals("Meeting moved to room B", read.getSchedule(1).getTitle());
        assertEquals(id, read.getSchedule(1).getEventId());
        assertEquals("Call", read.getSchedule(2).getTitle());
    }

    @Test
    public void todaysLaterTimedScheduleIsFoundForItsAlarm() throws Exception {
        Calendar now = Calendar.getInstance();
        // today is midnight of the current date, built with day() so it matches the day key used
        // by the save.
        Calendar today = day(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        EventRecord r = record(today, "Evening call");
        // 23:59 places the start later than the present time of day, and only such a schedule is
        // expected from findAlarmSchedules.
        r.setStartTime(23, 59);
        Schedules.getOrCreateDay(context, today.getTime()).saveSchedule(context, r, false);
        List<String> found = new ArrayList<String>();
        ClosableScheduleIterator it = Schedules.findAlarmSchedules(context);
        while (it.hasNext()) {
            found.add(it.next().getTitle());
        }
        it.close();
        assertEquals("[Evening call]", found.toString());
    }

    @Test
    public void listenersHearOfWrittenChangesOnly() {
        final List<String> heard = new ArrayList<String>();
        Schedules.addScheduleListener(new ScheduleListener() {
            public void onScheduleAdded(EventRecord schedule) {
                heard.add("added " + schedule.getTitle());
            }

            public void onScheduleDeleted(EventRecord schedule) {
                heard.add("deleted " + schedule.getTitle());
            }
        });
        final List<Schedules> changedDays = new ArrayList<Schedules>();
        Schedules.addDayListener(new DayChangeListener() {
            public void onDayChanged(Schedules day) {
                changedDays.add(day);
            }
        });
        Calendar d = day(2026, Calendar.NOVEMBER, 11);
        Schedules s = Schedules.getOrCreateDay(context, d.getTime());
        s.addSchedule(context, record(d, "A"), 0);
        // The first delete removes A and notifies; the second finds slot 0 empty, returns false
        // and notifies nobody, which leaves exactly two events and two day changes.
        s.deleteScheduleAt(context, 0);
        assertFalse(s.deleteScheduleAt(context, 0));
        assertEquals("[added A, deleted A]", heard.toString());
        assertEquals(2, changedDays.size());
        // The day given to onDayChanged is the very Schedules instance the test holds, not a
        // reloaded one.
        assertTrue(changedDays.get(0) == s);
    }
}
