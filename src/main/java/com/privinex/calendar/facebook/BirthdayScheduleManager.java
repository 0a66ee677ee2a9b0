/*
 * Synchronizes calendar birthday events (sync type 3) with two birthday tables: "new_birthday"
 * holds the latest fetch and "birthday" holds the previous sync. rebuildBirthdaySchedules walks
 * every month and day number, loads that day's users from the new table and classifies each with
 * getBirthdayState. By state, it creates, fills in, merges into one shared event or deletes events
 * for countYears years ahead. It then copies the new table over the old one and stores the sync
 * time. The static total and processed counters are reset per rebuild and reported through
 * ProgressListener. The deletion loops re-run their query until a pass finds nothing.
 */
package com.privinex.calendar.facebook;

import android.content.Context;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.EventFactory;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.util.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirthdayScheduleManager {

	/**
	 * Upper bound for progress reporting, taken from getActionCount at the start of each rebuild.
	 */
	static long total;
	/**
	 * Users handled so far in the current rebuild; reset to 0 by rebuildBirthdaySchedules and
	 * advanced in scheduleBirthdays.
	 */
	static long processed;

	/**
	 * Removes every type-3 sync event over an unbounded range (-1, -1), then resets the last sync
	 * time so the next rebuild counts as a first sync.
	 */
	public static void clearAllSchedules(Context context, ProgressListener listener) {
		int count;
		Schedules schedule;
		// Each pass runs a fresh query, and the loop ends only when a pass yields zero records; a
		// null iterator leaves count at 0 and also ends it.
		do {
			ClosableScheduleIterator i = Schedules.findSyncSchedulesByType(context,
					3, -1, -1);
			count =0;
			if (i != null) {
				while (i.hasNext()) {
					count++;
					EventRecord r = i.next();
					if (r != null) {
						schedule = Schedules.getOrCreateDay(context, r.getStartCalendar().getTime());
						if (schedule != null) {
							schedule.removeSchedule(context, r);
						}
					}
				}
				try {
					i.close();
				} catch (IOException e) {
					FlurryWrapper.logError("FacebookBirthdayScheduleManager",
							"clearAllSchedules",
							e);
					e.printStackTrace();
				}
			}
		} while (count!=0);

		Settings2 s = Settings2.load(context);
		// Zero means never synced: initYearlySchedules checks for a value <= 0 and then creates
		// all years without looking for existing events.
		s.setBirthdayFacebookLastSyncUnixTime(0);
		if(listener != null)
			listener.onFinished();

	}
	
	/**
	 * Order matters: the per-day scheduling compares the new table with the old one, so the old
	 * table is replaced only after every day has been processed.
	 */
	public static void rebuildBirthdaySchedules(
			Context context, 
			int countYears, 
			ProgressListener listener) {
		
		// Computed before anything changes, because getActionCount reads both tables and the
		// existing sync events.
		total = getActionCount(context);
		processed =0;
		
		long count = FacebookBirthdayQuery.countBirthdays(context, "new_birthday");
		// With no birthdays in the new table, all sync events are wiped instead of walking the
		// days; null is passed so the listener gets onFinished only once, below.
		if(count > 0){
			// Tries every month 1–12 with day numbers 1–31, so each birthday day reachable through
			// listBirthdaysOn is visited exactly once.
			for (int i = 1; i <= 12; i++) {
				scheduleMonth(context, countYears, i, listener);
			}
		}else{
			clearAllSchedules(context,null);
		}
		// Snapshot of the new table, copied into the emptied old table so it becomes the baseline
		// for the next sync's state comparisons.
		List<FacebookUser> userList = FacebookBirthdayQuery.listAllBirthdays(context,"new_birthday");
		FacebookBirthdayQuery.deleteAllBirthdays(context, "birthday");
		if(userList != null && userList.size() > 0){
			for(int u = 0; u < userList.size(); u++){
				FacebookBirthdayQuery.saveBirthday(context, "birthday", userList.get(u));
			}
		}

		Calendar calendar = Calendar.getInstance();
		Settings2 s = Settings2.load(context);
		// Stored in seconds: milliseconds divided by 1000.
		s.setBirthdayFacebookLastSyncUnixTime(calendar.getTimeInMillis() / 1000);
		if(listener != null)
			listener.onFinished();
	}
	
	/**
	 * Sums the per-day counts over day numbers 1–31; rebuildBirthdaySchedules ignores the returned
	 * total.
	 */
	private static long scheduleMonth(Context context, int countYears, int month, ProgressListener listener) {
		long totalScheduledCount = 0;
		for (int i = 1; i <= 31; i++) {
			long scheduledCount = scheduleDay(context, countYears, month, i,listener);
			totalScheduledCount += scheduledCount;
		}
		return totalScheduledCount;
	}
	
	private static long scheduleDay(Context context, int countYears, int month, 
	int day, ProgressListener listener) {

		// Users from the new table whose birthday falls on this day and month; all of them share
		// the calendar day that scheduleYears later uses.
		List<FacebookUser> list = FacebookBirthdayQuery.listBirthdaysOn(context, "new_birthday",day, month);
		if (list != null && list.size() > 0) {
			return scheduleBirthdays(context, list, countYears, listener);
		}
		return 0;
	}

	/**
	 * @return スケジュールを処理したFacebookのユーザー数
	 */
	private static int scheduleBirthdays(Context context, 
			List<FacebookUser> list, 
			int countYears, ProgressListener listener) {
		// With exactly one user in a known state, that user gets their own yearly events; with
		// several, scheduleYears merges the day into a shared event.
		int count = 0;
		if (list != null && list.size() > 0) {
			
			int scheduledCount = countScheduledBirthdays(context, list);
			// Every user here has state -1, so there is nothing to create or remove.
			if (scheduledCount == 0){
				return 0;
			}else{
				if (scheduledCount == 1) {
					// The list may hold more users than one, but only this one has a state other
					// than -1.
					FacebookUser user = findFirstScheduled(context, list);
					if (user != null) {
						int state = getBirthdayState(context, user.getId());
						switch (state) {
							// State 0 is new since the last sync, so all years are created from
							// scratch.
							case 0:
								count ++;
								createYearlySchedules(context, user, countYears);
								processed++;
								if (listener != null)
									listener.onProgress(processed, total);
								break;
							// State 1 was already synced, so only years lacking an event for this
							// user are filled in.
							case 1:
								count ++;
								initYearlySchedules(context, user, countYears);
								processed++;
								if (listener != null)
									listener.onProgress(processed, total);
								break;
							// State 2 is gone from the new table, so this user's events are
							// removed.
							case 2:
								count ++;
								processed++;
								deleteBirthdaySchedules(context, user, countYears);
								if (listener != null)
									listener.onProgress(processed, total);
								break;
						}
					}
				}else{
					// Drops state -1 users; the number handled by scheduleYears, deleted ones
					// included, is added to processed.
					List<FacebookUser> listScheduledBirthdays = filterScheduled(context, list);
					if(listScheduledBirthdays != null && listScheduledBirthdays.size() > 0){
						count = scheduleYears(context, listScheduledBirthdays, countYears);
						processed =processed + count;
						if (listener != null)
							listener.onProgress(processed, total);
					}
				}
			}
		}
		return count;
	}
	
	/**
	 * Handles a day shared by several birthdays, one year at a time, and returns how many users
	 * were in states 0, 1 or 2. The tallies pick the branch: one remaining user gets a single-user
	 * event, none remaining means deletions only, and more than one gets a combined event with
	 * source id 0.
	 */
	private static int scheduleYears(Context context, 
			List<FacebookUser> list, 
			int countYears) {
		int count = 0;
		if (list != null && list.size() > 0) {
			int new_count =0; int active_count=0;int deleted_count = 0;
			for(int i=0; i< list.size(); i++){
				int state = getBirthdayState(context, list.get(i).getId());
				switch (state) {
					case 1:
						active_count++;
						break;
					case 0:
						new_count++;
						break;
					case 2:
						deleted_count++;
						break;
				}
			}
		
			Calendar today  = Calendar.getInstance();
			// The first user's birthday stands for the whole list, since the caller grouped users
			// by day and month.
			Calendar scheduleDay = list.get(0).getBirthdayCalendar();
			if (scheduleDay != null) {
				// First occurrence: if this year's date has already passed and is not today, it
				// moves to next year. With countYears 3, that date and the two following years are
				// handled. Helpers below zero the time fields of this calendar, so events start at
				// midnight.
				scheduleDay.set(Calendar.YEAR, today.get(Calendar.YEAR));
				if (!DateUtil.isSameDay(today, scheduleDay)) {
					if (today.getTimeInMillis() > scheduleDay.getTimeInMillis()) {
						scheduleDay.add(Calendar.YEAR, 1);
					}
				}
	            
				// State 2 users have their events removed; users in state 0 or 1 are the ones to
				// appear on the day.
				List<FacebookUser> listBirthdaysToBeDeleted = filterByState(context, list, new int[]{2});
				List<FacebookUser> listBirthdaysToBeScheduled = filterByState(context, list, new int[]{0, 1});
				for (int j = 0; j < countYears; j++) {
					if(new_count + active_count == 1){
						// An already-synced user (state 1) is preferred over a new one (state 0).
						FacebookUser birthdayTobeScheduled = findFirstWithState(context, listBirthdaysToBeScheduled, 1);
						if(birthdayTobeScheduled == null){
							birthdayTobeScheduled = findFirstWithState(context, listBirthdaysToBeScheduled, 0);
						}
						
						// A negative id counts all type-3 events on the day, whatever their
						// source.
						int countMinusOne = countSchedulesOnDateForBirthday(context, scheduleDay, -1);	
						
						// Existing data is kept only if the day holds exactly one event and it
						// belongs to this user; otherwise old events are removed by source id and
						// by name match in the content, then a fresh single-user event is saved.
						if(countMinusOne != 1
								|| countSchedulesOnDateForBirthday(context, scheduleDay, Long.valueOf(birthdayTobeScheduled.getId())) != 1){
							deleteSchedulesForBirthdays(context, scheduleDay, listBirthdaysToBeDeleted);
							List<EventRecord> listSchedulesOnDate = getSchedulesOfDate(context, scheduleDay, 0);
							deleteMatchingSchedules(context, listSchedulesOnDate, listBirthdaysToBeDeleted);
							EventRecord r = EventFactory.createBirthdayEvent(context, birthdayTobeScheduled);
							r.setStartDate(scheduleDay);
							r.setEndDate(scheduleDay);
							saveSchedule(context, r);
						}
					}else if((new_count +  active_count) == 0){
						List<EventRecord> listSchedulesOnDate = getSchedulesOfDate(context, scheduleDay, 0);
						deleteSchedulesForBirthdays(context, scheduleDay, listBirthdaysToBeDeleted);
						deleteMatchingSchedules(context, listSchedulesOnDate, listBirthdaysToBeDeleted);
					}else{
						// Id 0 counts source-0 events on the day, which is where combined events
						// created with source 0 end up.
						int totalCountOnDay = countSchedulesOnDate(context, scheduleDay);
						// Anything other than exactly one source-0 event that is also the only
						// type-3 event causes a full rebuild of the day: per-user events are
						// deleted, name-matching source-0 events are deleted, and one combined
						// event is created.
						if(totalCountOnDay != 1 || countSchedulesOnDateForBirthday(context, scheduleDay, -1) != 1){
								deleteSchedulesForBirthdays(context, scheduleDay, listBirthdaysToBeDeleted);
								deleteSchedulesForBirthdays(context, scheduleDay, listBirthdaysToBeScheduled);
								
								List<EventRecord> listSchedulesOfBirthdays = getSchedulesOfDate(context, scheduleDay, 0);			
								deleteMatchingSchedules(context, listSchedulesOfBirthdays, listBirthdaysToBeDeleted);				
								// Re-fetched so records deleted by the previous call are not
								// processed a second time.
								listSchedulesOfBirthdays = getSchedulesOfDate(context, scheduleDay, 0);
								deleteMatchingSchedules(context, listSchedulesOfBirthdays, listBirthdaysToBeScheduled);
															
								EventRecord r = EventFactory.createBirthdayEvents(context, listBirthdaysToBeScheduled, 0);
								if (r != null) {
									r.setStartDate(scheduleDay);
									r.setEndDate(scheduleDay);
									saveSchedule(context, r);
								}
						}else{
							// The single combined event is rewritten only when membership changed,
							// because a user was removed or added.
							if(deleted_count > 0 || new_count > 0){		
									EventRecord r = getScheduleOfDate(context, scheduleDay,0);
									if (r != null) {
										r.setTitle(EventFactory.getBirthdayListTitle(context, listBirthdaysToBeScheduled));
										r.setContent(EventFactory.getBirthdayListContent(context, listBirthdaysToBeScheduled));
										// The true flag on saveSchedule is used here to update the
										// existing record in place instead of adding a new one.
										saveScheduleForced(context, r);
									}else{					
										deleteSchedulesForBirthdays(context, scheduleDay, listBirthdaysToBeDeleted);
										
										List<EventRecord> listSchedulesOfBirthdays = getSchedulesOfDate(context, scheduleDay, 0);
										deleteMatchingSchedules(context, listSchedulesOfBirthdays, listBirthdaysToBeDeleted);					
										listSchedulesOfBirthdays = getSchedulesOfDate(context, scheduleDay, 0);
										deleteMatchingSchedules(context, listSchedulesOfBirthdays, listBirthdaysToBeScheduled);		
										
										r = EventFactory.createBirthdayEvents(context, listBirthdaysToBeScheduled, 0);
										if (r != null) {
											r.setStartDate(scheduleDay);
											r.setEndDate(scheduleDay);
											saveSchedule(context, r);
										}
									}
							}
						}
					}
					// Moves to the same day one year later for the next pass.
					scheduleDay.add(Calendar.YEAR, 1);
				}
				// Deleted users are included, so progress advances for every user in a known
				// state.
				count = new_count + active_count + deleted_count;
			}
		}
		return count;
	}
	
	/**
	 * Saves the event the factory created for the user, then moves that same record's start and
	 * end forward one year and saves it again, countYears times in all.
	 */
	private static void createYearlySchedules(Context context, FacebookUser u, int countYears) {
		if(u != null){
			EventRecord r = EventFactory.createBirthdayEvent(context, u);
			if (r != null) {
				for (int j = 0; j < countYears; j++) {
					saveSchedule(context, r);
					Calendar c = r.getStartCalendar();
					c.add(Calendar.YEAR, 1);
					r.setStartDate(c);
					r.setEndDate(c);
							
				}
			}
		}
	}
	
	/**
	 * Adds the record to the day container for its start date, creating that day if needed.
	 */
	private static void saveSchedule(Context context, EventRecord r) {
		if (r != null) {
			Schedules s = Schedules.getOrCreateDay(context, r.getStartCalendar().getTime());
			if (s != null) {
				s.addSchedule(context, r, 0);
			}
		}
	}
	
	/**
	 * Goes through saveSchedule with true instead of addSchedule; used by scheduleYears to update
	 * the existing combined event.
	 */
	private static void saveScheduleForced(Context context, EventRecord r) {
		if (r != null) {
			Schedules s = Schedules.getOrCreateDay(context, r.getStartCalendar().getTime());
			if (s != null) {
				s.saveSchedule(context, r, true);
			}
		}
	}
	
	/**
	 * Removes the record from the day container for its start date.
	 */
	private static void deleteSchedule(Context context, EventRecord r) {
		if (r != null) {
			Schedules s = Schedules.getOrCreateDay(context, r.getStartCalendar().getTime());
			if (s != null) {
				s.removeSchedule(context, r);
			}
		}
	}
	
	/**
	 * Deletes each event whose content contains any listed user's name, stopping at the first
	 * match per event. birthdays is read without a null check whenever schedules is non-empty.
	 */
	private static void deleteMatchingSchedules(Context context, 
			List<EventRecord> schedules, List<FacebookUser> birthdays) {
		if(schedules != null && schedules.size() > 0){
			for(int i=0; i < schedules.size(); i++){
				for(int j=0; j < birthdays.size(); j++){
					if(schedules.get(i).getContent().contains(birthdays.get(j).getName())){
						deleteSchedule(context,schedules.get(i));
						break;
					}
				}
				
			}
		}
	}
	
	/**
	 * For users already synced: before any sync, all years are created. Otherwise, for each of
	 * countYears calendar-year windows from January 1 of the occurrence year up to the next
	 * January 1, an event is created only if none with the user's id exists in that window.
	 */
	private static void initYearlySchedules(Context context, FacebookUser u, int countYears) {
		if(u != null){
			Settings2 settings = Settings2.load(context);
			
			long lastFBSyncUT = settings.getBirthdayFacebookLastSyncUnixTime();
			if(lastFBSyncUT <= 0){
				createYearlySchedules(context, u, countYears);
			}else{
				Calendar today = Calendar.getInstance();
				Calendar todayPlusOneYear = Calendar.getInstance();
				
				Calendar scheduleDay = u.getBirthdayCalendar();
				scheduleDay.set(Calendar.YEAR, today.get(Calendar.YEAR));
				
				if (!DateUtil.isSameDay(today, scheduleDay)) {
					if (today.getTimeInMillis() > scheduleDay.getTimeInMillis()) {
						// Both window bounds shift with the occurrence, so the first window covers
						// the year the birthday next falls in.
						today.add(Calendar.YEAR, 1);
						todayPlusOneYear.add(Calendar.YEAR, 1);
						scheduleDay.add(Calendar.YEAR, 1);
					}
				}
				
				today.set(Calendar.MONTH, Calendar.JANUARY);
				today.set(Calendar.DATE, 1);
				
				todayPlusOneYear.set(Calendar.MONTH, Calendar.JANUARY);
				todayPlusOneYear.set(Calendar.DATE, 1);
				// The upper bound had already been shifted with the start bound, so this extra
				// year makes each window exactly one calendar year.
				todayPlusOneYear.add(Calendar.YEAR, 1);
				
				for (int j = 0; j < countYears; j++) {
					int count = countSchedulesInRange(context, today, todayPlusOneYear, Long.valueOf(u.getId()));		
					if(count <= 0){
					    EventRecord r= EventFactory.createBirthdayEvent(context, u);
					    if(r != null){
					    	r.setStartDate(scheduleDay);
					    	r.setEndDate(scheduleDay);
					    }
					   // saveSchedule ignores a null record, so a factory failure only skips this
					   // year.
					   saveSchedule(context, r);
					}
					todayPlusOneYear.add(Calendar.YEAR, 1);
					today.add(Calendar.YEAR, 1);
					scheduleDay.add(Calendar.YEAR, 1);
				}
			}	
		}
	}
	
	/**
	 * Removes every type-3 event whose source is the user's id, repeating until a query finds
	 * none. If none existed at all, it falls back to clearing source-0 events on the user's next
	 * countYears birthdays. Those source-0 events include any combined event on that day.
	 */
	private static void deleteBirthdaySchedules(Context context, 
			FacebookUser u, int countYears) {
		int count;
		Schedules schedule;
		boolean hasSchedules = false;
		do {
			ClosableScheduleIterator i = null;
			try{
				i = Schedules.findSyncSchedulesBySource(context, Long.valueOf(u.getId()), 3, -1,-1);
				count =0;
				if (i != null) {
					while (i.hasNext()) {
						count++;
						EventRecord r = i.next();
						if (r != null) {
							schedule = Schedules.getOrCreateDay(context, r.getStartCalendar().getTime());
							if (schedule != null) {
								schedule.removeSchedule(context, r);
							}
						}
						hasSchedules = true;
					}
				}
			} finally {
				try {
					i.close();
				} catch (IOException e) {
					FlurryWrapper.logError("FacebookBirthdayScheduleManager",
							"deleteSingleSchedule",
							e);
					e.printStackTrace();
				}
			}
		} while (count!=0);
		
		if (!hasSchedules) {
			Calendar today = Calendar.getInstance();
			Calendar cal = u.getBirthdayCalendar();
			if(cal != null){
				if (!DateUtil.isSameDay(today, cal)) {
					if (today.getTimeInMillis() > cal.getTimeInMillis()) {
						cal.add(Calendar.YEAR, 1);
					}
				}
								
				for (int j = 0; j < countYears; j++) {
					// deleteDuplicateSchedules resets this calendar to midnight; adding a year
					// afterwards keeps the day.
					deleteDuplicateSchedules(context, cal);
					cal.add(Calendar.YEAR, 1);
				}
			}
		}
	}
	
	
/**
 * Zeroes the time of cal, changing the caller's calendar, then deletes every type-3 event with
 * source 0 in the window from one millisecond before midnight to one millisecond before the next
 * midnight, as DateUtil.daysToMillis(1) measures a day. The query repeats until a pass finds none.
 */
public static void deleteDuplicateSchedules(Context context, Calendar cal) {
		
		if (cal != null) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			int count;
			do {
				ClosableScheduleIterator i =null;
				try{
					i = Schedules.findSyncSchedulesBySource(context,0, 3,  cal.getTimeInMillis() - 1,
							(cal.getTimeInMillis() + DateUtil.daysToMillis(1)) - 1);
					count =0;
					if (i != null) {
						while (i.hasNext()) {
							count++;
							EventRecord r = i.next();
							if (r != null) {
								Schedules schedule = Schedules.getOrCreateDay(context,
										r.getStartCalendar().getTime());
								if (schedule != null) {
									schedule.removeSchedule(context, r);
								}
							}
						}
					}
				}finally{
					try {
						i.close();
					} catch (IOException e) {
						FlurryWrapper.logError("FacebookBirthdayScheduleManager",
								"deleteDuplicateSchedule",
								e);
						e.printStackTrace();
					}
				}
			} while(count!=0);	
		}
	}
	
	/**
	 * Counts source-0 events on the day; returns -1 when cal is null.
	 */
	private static int countSchedulesOnDate(Context context, Calendar cal) {
		int count = -1;
		if(cal != null)
			count = countSchedulesOnDateForBirthday(context, cal, 0);
		return count;
	}
	
	/**
	 * Passing no end date makes countSchedulesInRange count a single day.
	 */
	private static int countSchedulesOnDateForBirthday(Context context, Calendar cal, long birthdayId) {		
		return countSchedulesInRange(context, cal, null, birthdayId);
	}
	
	/**
	 * Counts type-3 events, zeroing the time of from and to in place. A negative birthdayId
	 * queries by type and any other id queries by source. With only from, the window runs from
	 * midnight minus 1 to midnight minus 2 plus one day. With both, it runs from midnight minus 1
	 * to the to-midnight minus 1. With no from, the query is unbounded (-1, -1).
	 */
	private static int countSchedulesInRange(Context context, 
			Calendar from, Calendar to, long birthdayId) {
		int count = 0;
		if(from != null){
			from.set(Calendar.HOUR_OF_DAY, 0);
			from.set(Calendar.MINUTE, 0);
			from.set(Calendar.SECOND, 0);
			from.set(Calendar.MILLISECOND, 0);
		}
		
		if(to != null){		
			to.set(Calendar.HOUR_OF_DAY, 0);
			to.set(Calendar.MINUTE, 0);
			to.set(Calendar.SECOND, 0);
			to.set(Calendar.MILLISECOND, 0);
		}
		
		ClosableScheduleIterator i = null;
		try {
				if((from != null ) && (to == null)){
					if(birthdayId < 0)
						i = Schedules.findSyncSchedulesByType(context,
							3, from.getTimeInMillis() - 1,
							(from.getTimeInMillis() - 1) + DateUtil.daysToMillis(1) - 1);
					else
						i = Schedules.findSyncSchedulesBySource(context, birthdayId, 
								3, from.getTimeInMillis() - 1,
								(from.getTimeInMillis() - 1) + DateUtil.daysToMillis(1) - 1);
				}else if((from != null) && (to != null) ){
					if(birthdayId < 0)
						i = Schedules.findSyncSchedulesByType(context, 3,
												from.getTimeInMillis() - 1,(to.getTimeInMillis()-1));
					else
						i = Schedules.findSyncSchedulesBySource(context, birthdayId, 3,
												from.getTimeInMillis() - 1,(to.getTimeInMillis()-1));
					
				}else{
					if(birthdayId < 0)
						i = Schedules.findSyncSchedulesBySource(context, birthdayId,3, -1,-1);
					else
						i = Schedules.findSyncSchedulesByType(context, 3, -1,-1);
				}
						
				if (i != null) {
					while (i.hasNext()) {
						count++;
						i.next();
					}
				}
		} finally {
			try {
				if(i != null)
					i.close();
			} catch (IOException e) {
				FlurryWrapper.logError("FacebookBirthdayScheduleManager",
						"getScheduleCount",
						e);
				e.printStackTrace();
			}
		}
		return count;
	}
	
	
	/**
	 * Returns the first type-3 event on the day, filtered by source unless birthdayId is negative,
	 * or null if there is none; cal is set to midnight as a side effect.
	 */
	private static EventRecord getScheduleOfDate(Context context, Calendar cal, long birthdayId) {
		EventRecord r = null;
		if(cal != null){
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			ClosableScheduleIterator i = null;
			try {
					if(birthdayId < 0)
						i = Schedules.findSyncSchedulesByType(context, 3,  cal.getTimeInMillis() - 1,
								(cal.getTimeInMillis() + DateUtil.daysToMillis(1)) - 1);
					else
						i = Schedules.findSyncSchedulesBySource(context,birthdayId, 3,  cal.getTimeInMillis() - 1,
								(cal.getTimeInMillis() + DateUtil.daysToMillis(1)) - 1);
							
							if (i != null) {
								if (i.hasNext()) {
									r = i.next();
								}	
							}
			} finally {
				try {
					if(i != null)
						i.close();
				} catch (IOException e) {
					FlurryWrapper.logError("FacebookBirthdayScheduleManager",
									"getScheduleOfDate",
									e);
					e.printStackTrace();
				}
			}
		}
		return r;
	} 
	
	/**
	 * Like getScheduleOfDate but collects every non-null record; returns null only for a null cal
	 * and an empty list when nothing matches.
	 */
	private static List<EventRecord> getSchedulesOfDate(Context context, Calendar cal, long birthdayId) {
		EventRecord r = null;
		List<EventRecord> schedules = null;
		if(cal == null){
			return null;
		}
		
		schedules = new ArrayList<EventRecord>();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		ClosableScheduleIterator i =null;
		try {
				if(birthdayId < 0)
					i = Schedules.findSyncSchedulesByType(context, 3,  cal.getTimeInMillis() - 1,
							(cal.getTimeInMillis() + DateUtil.daysToMillis(1)) - 1);
				else
					i = Schedules.findSyncSchedulesBySource(context,birthdayId, 3,  cal.getTimeInMillis() - 1,
							(cal.getTimeInMillis() + DateUtil.daysToMillis(1)) - 1);
				
				
				if(i != null){
					while(i.hasNext()){
						r = i.next();
						if(r != null){
							schedules.add(r);
						}
					}
				}	
		} finally {
			try {
				if(i!=null)
					i.close();
			} catch (IOException e) {
				FlurryWrapper.logError("FacebookBirthdayScheduleManager",
								"getSchedulesOfDate",
								e);
				e.printStackTrace();
			}
		}
		return schedules;
	} 
	
	/**
	 * Deletes, on the given day, the events sourced from each listed user's id.
	 */
	public static void deleteSchedulesForBirthdays(Context context, Calendar cal, List<FacebookUser> birthdays) {
		if(birthdays != null && birthdays.size() > 0){
			for(int i=0; i < birthdays.size(); i++){
				deleteScheduleOfDate(context, cal, Long.valueOf(birthdays.get(i).getId()));
			}
		}
	}
	
	/**
	 * count starts at 1 only to enter the loop; each pass queries again, deletes what it finds and
	 * closes its iterator, and a pass that finds nothing ends the loop.
	 */
	public static void deleteScheduleOfDate(Context context, Calendar cal, long birthdayId) {
		Schedules schedule;
		if(cal != null){
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			int count=1;
			ClosableScheduleIterator i = null;
			while(count!=0){
				try {
					if(birthdayId < 0)
						i = Schedules.findSyncSchedulesByType(context, 3,  cal.getTimeInMillis() - 1,
								 (cal.getTimeInMillis() + DateUtil.daysToMillis(1)) - 1);
					else
						i = Schedules.findSyncSchedulesBySource(context,birthdayId, 3,  cal.getTimeInMillis() - 1,
								(cal.getTimeInMillis() + DateUtil.daysToMillis(1)) - 1);
				
									count=0;
									if (i != null) {
										while (i.hasNext()) {
											count++;
											EventRecord r = i.next();
											if (r != null) {
												schedule = Schedules.getOrCreateDay(context, r.getStartCalendar().getTime());
												if (schedule != null) {
													schedule.removeSchedule(context, r);
												}
											}
										}
									}
								
				} finally {
					try {
						if(i != null)
							i.close();
					} catch (IOException e) {
						FlurryWrapper.logError("FacebookBirthdayScheduleManager",
											"deleteScheduleOfDate",
											e);
						e.printStackTrace();
					}
			} 
		}
	}
	}
	
	/**
	 * Counts users whose state is not -1; each user costs two table lookups.
	 */
	private static int countScheduledBirthdays(Context context, List<FacebookUser> l) {
		int count = 0;
		if (l != null && l.size() > 0) {
			for (int i = 0; i < l.size(); i++) {
				int state = getBirthdayState(context, l.get(i).getId());
				if (state != -1) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Returns the first user whose state is not -1, or null.
	 */
	private static FacebookUser findFirstScheduled(Context context, List<FacebookUser> l) {
		if (l != null && l.size() > 0) {
			for (int i = 0; i < l.size(); i++) {
				int state = getBirthdayState(context, l.get(i).getId());
				if (state != -1) {
					return l.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first user whose state equals statusToFind, or null, keeping list order.
	 */
	private static FacebookUser findFirstWithState(Context context, List<FacebookUser> l, int statusToFind) {
		if (l != null && l.size() > 0) {
			for (int i = 0; i < l.size(); i++) {
				int state = getBirthdayState(context, l.get(i).getId());
				if (state == statusToFind) {
					return l.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns a new list, never null, holding users whose state is not -1.
	 */
	private static List<FacebookUser> filterScheduled(Context context, List<FacebookUser> l) {
		List<FacebookUser> usersFiltered = new ArrayList<FacebookUser>();
		if (l != null && l.size() > 0) {
			for (int i = 0; i < l.size(); i++) {
				int state = getBirthdayState(context, l.get(i).getId());
				if (state != -1) {
					usersFiltered.add(l.get(i));
				}
			}
		}
		return usersFiltered;
	}
	
	/**
	 * Keeps users whose state matches any entry of statusToFind; an empty or null array gives an
	 * empty list.
	 */
	private static List<FacebookUser> filterByState(Context context, List<FacebookUser> l, int[] statusToFind) {
		List<FacebookUser> usersFiltered = new ArrayList<FacebookUser>();
		if (l != null && l.size() > 0) {
			if (statusToFind != null && statusToFind.length > 0) {
				for (int i = 0; i < l.size(); i++) {
					int state = getBirthdayState(context, l.get(i).getId());
					for (int j = 0; j < statusToFind.length; j++) {
						if (statusToFind[j] == state) {
							usersFiltered.add(l.get(i));
							break;
						}
					}
				}
			}
		}
		return usersFiltered;
	}
	
	// 1: active in both tables, 0: active only in the new table,
	// 2: active only in the old table, -1: otherwise
	private static int getBirthdayState(Context context, String id) {
		// Both tables are queried on every call, so each of the filters above repeats these
		// lookups.
		int activeInNewTable = FacebookBirthdayQuery.getActiveState(context, 
				"new_birthday", 
				id);
		int activeInOldTable = FacebookBirthdayQuery.getActiveState(context, 
				"birthday", 
				id);		
		if (FacebookUser.isActiveValue(activeInNewTable) && 
				FacebookUser.isActiveValue(activeInOldTable)) {
			return 1;
		}
		if (FacebookUser.isActiveValue(activeInNewTable) && !FacebookUser.isActiveValue(activeInOldTable)) {
			return 0;
		}
		if (!FacebookUser.isActiveValue(activeInNewTable) && FacebookUser.isActiveValue(activeInOldTable)) {
			return 2;
		}
		return -1;
	}
	
	/**
	 * Estimates how many users a rebuild will handle, over the union of ids from both tables. If
	 * type-3 events already exist, every id with a known state counts; otherwise state 2 is
	 * excluded, since there is nothing to delete. Example: old {a,b}, new {b,c}, with a in state
	 * 2, b in 1 and c in 0, gives 3 after a prior sync and 2 before one.
	 */
	public static int getActionCount(Context context) {
		
		boolean syncAlreadyDone = false;
		ClosableScheduleIterator i = Schedules.findSyncSchedulesByType(context,
				3, -1, -1);
		if (i != null) {
			if (i.hasNext()) {
				syncAlreadyDone =true;
			}else{
				syncAlreadyDone =false;
			}
			try{
				i.close();
			} catch (IOException e){
				FlurryWrapper.logError("FacebookBirthdayScheduleManager",
						"getMaxActionCount",
						e);
				e.printStackTrace();
			}
		}
		List<String> idsInOldTable = FacebookBirthdayQuery.listBirthdayIds(context, "birthday");
        List<String> idsInNewTable = FacebookBirthdayQuery.listBirthdayIds(context, "new_birthday");
        int countActions = 0;
        if(idsInOldTable != null && idsInNewTable != null){
        	 for(int j=0; j< idsInNewTable.size(); j++){
        		// The union is built by appending into the list returned for the old table.
        		if(!idsInOldTable.contains(idsInNewTable.get(j)))
        			idsInOldTable.add(idsInNewTable.get(j));
        	 }
        	 if(syncAlreadyDone){
		        for(int k=0; k < idsInOldTable.size(); k++){
		        	if(getBirthdayState(context, idsInOldTable.get(k)) != -1)
		        		countActions++;
		        }
        	 }else{
        		 for(int k=0; k < idsInOldTable.size(); k++){
        			 int state = getBirthdayState(context, idsInOldTable.get(k));
        			 if(state != -1 && state != 2)
        			 		countActions++;
		        }
        	 }
        }
        return countActions;
	}
}
