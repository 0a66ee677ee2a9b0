/*
 * Builds EventRecord objects for birthdays and for one-day events, with createEvent as the shared
 * builder that the other builders call. The birthday builders move the birthday into the current
 * year, or into the next year if it has already passed today. They then call createEvent with
 * reminder offset 3 and no times, and replace its empty stamp with the alternate stamp.
 * createEventForDay turns millisecond timestamps into calendars, with 0 meaning unset, and falls
 * back to an all-day event on the start day when start and end fall on different days.
 */
package com.privinex.calendar.event;

import android.content.Context;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.facebook.FacebookUser;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class EventFactory {
	
	/**
	 * Returns null when the user is null, has no valid birthday, or yields no birthday calendar.
	 */
	public static EventRecord createBirthdayEvent(Context context, FacebookUser user) {
		EventRecord newEvent = null;
		
		if (user != null && user.hasValidBirthday()) {
			Calendar today = Calendar.getInstance();
			
			Calendar birthdayCalendar = user.getBirthdayCalendar();
			if (birthdayCalendar != null) {
				// Example: a birthday of 10 May with today 1 June gives 10 May this year. That is
				// earlier and not the same day, so the next step moves it to 10 May next year.
				birthdayCalendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
				
				// The same-day test keeps a birthday that falls today. Without it, a birthday
				// calendar whose time is earlier than now would be pushed a full year ahead.
				if (!DateUtil.isSameDay(today, birthdayCalendar) && today.getTimeInMillis() > birthdayCalendar.getTimeInMillis()) {
					birthdayCalendar.add(Calendar.YEAR, 1);
				}
				
				String title = EventFactory.getBirthdayTitle(context, user);
				String content = EventFactory.getBirthdayContent(context, user);
				// The same calendar is passed as start and end, with no start or end time and no
				// reminder, so createEvent's reminder branch is skipped.
				newEvent = createEvent(context, 3, Long.valueOf(user.getId()), title, content, birthdayCalendar, birthdayCalendar, false, false, false);
				if (newEvent != null) {
					// Replaces the empty stamp that createEvent assigns.
					Stamp stamp = Stamp.getAlternateStamp(context, context.getResources());
					newEvent.setStamp(stamp);
				}
			}
		}
		
		return newEvent;
	}
	
	/**
	 * Only the first user's birthday sets the date. The other users only add lines to the content.
	 * Returns null for a null or empty list, an invalid first birthday or a null calendar.
	 */
	public static EventRecord createBirthdayEvents(Context context, List<FacebookUser> users, long updatedAt) {
		EventRecord newEvent = null;
		
		if (users != null && users.size() > 0) {
			FacebookUser user = users.get(0);
			if (user.hasValidBirthday()) {
				Calendar today = Calendar.getInstance();
				
				Calendar birthdayCalendar = user.getBirthdayCalendar();
				if (birthdayCalendar == null) {
					return newEvent;
				}
				
				birthdayCalendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
				
				if (!DateUtil.isSameDay(today, birthdayCalendar) && today.getTimeInMillis() > birthdayCalendar.getTimeInMillis()) {
					birthdayCalendar.add(Calendar.YEAR, 1);
				}
				
				String title = EventFactory.getBirthdayListTitle(context, users);
				String content = EventFactory.getBirthdayListContent(context, users);
				// updatedAt is passed in by the caller here, whereas the single-user builder uses
				// the user's id.
				newEvent = createEvent(context, 3, updatedAt, title, content, birthdayCalendar, birthdayCalendar, false, false, false);
				if (newEvent != null) {
					Stamp stamp = Stamp.getAlternateStamp(context, context.getResources());
					newEvent.setStamp(stamp);
				}
			}
		}
		
		return newEvent;
	}
	
	/**
	 * Falls back to the generic birthday title only for a null user.
	 */
	public static String getBirthdayTitle(Context context, FacebookUser user) {
		if (user == null) {
			return context.getResources().getString(R.string.birthday_title);
		}
		return user.getName();
	}
	
	public static String getBirthdayListTitle(Context context, List<FacebookUser> friendArr) {
		// The list is ignored, so every group event gets the same generic title.
		return context.getResources().getString(R.string.birthday_title);
	}
	
	/**
	 * A null user yields an empty string, not the formatted birthday text.
	 */
	public static String getBirthdayContent(Context context, FacebookUser user) {
		if (user == null) {
			return "";
		}
		
		return context.getResources().getString(R.string.birthday_content, user.getName());
	}
	
	/**
	 * One formatted line per friend, joined by "\n" with no trailing newline. For example, [A, B]
	 * gives "line(A)\nline(B)". A null or empty list gives "".
	 */
	public static String getBirthdayListContent(Context context, List<FacebookUser> friendArr) {
		StringBuilder sb = new StringBuilder();
		
		if( friendArr != null && friendArr.size() > 0 ) {
			for (int index = 0; index < friendArr.size(); index++) {
				if (index > 0) {
					sb.append("\n");
				}
				sb.append(context.getResources().getString(R.string.birthday_content, friendArr.get(index).getName()));
			}
		}
		
		return sb.toString();
	}
	
	// @formatter:off
	public static EventRecord createEvent(Context context,
											int reminderOffset, 
											long updatedAt,
											String title, 
											String content,
											Calendar startCalendar, Calendar endCalendar,
											boolean isStartTimeSet, boolean isEndTimeSet,
											boolean isReminder
											) {
	// @formatter:on
		
		Calendar startTime = startCalendar;
		Calendar endTime = endCalendar;
		
		// The start day's Schedules is fetched or created first because its free-position search
		// decides the record's category.
		Schedules schedules = Schedules.getOrCreateDay(context, startTime.getTime());
		
		EventRecord event = new EventRecord();
		// The slot is findFreePosition(0) on the start day's Schedules.
		event.setCategory(schedules.findFreePosition(0));
		event.setUpdatedAt(updatedAt);
		// The record keeps its own Calendar instances and copies only year, month and day here, so
		// later changes to the caller's calendar do not reach it.
		event.setStartDate(startTime);
		// A reminder is only read when a start time is set. EventRecord.isReminder also requires
		// the start time, so a reminder without one never takes effect.
		if (isStartTimeSet) {
			event.setStartTime(startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE));
			if (isReminder) {
				Settings2 settings = Settings2.load(context);
				// The reminder flag comes from the user's default alarm setting, not from a caller
				// argument.
				event.setReminder(settings.isAlarmDefaultOn(context));
			}
		}
		
		// The end date is always copied, but hour and minute only when isEndTimeSet is true.
		event.setEndDate(endTime);
		if (isEndTimeSet) {
			event.setEndTime(endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE));
		}
		
		event.setContent(content);
		event.setReminderOffset(reminderOffset);
		event.setTitle(title);
		// Every record leaves here with the empty stamp. Callers that want another stamp overwrite
		// it afterwards.
		Stamp stamp = Stamp.getEmptyStamp(context, context.getResources());
		event.setStamp(stamp);
		
		// -1L is the same "no repeat" value the EventRecord constructor already sets.
		event.setRepeatUntil(-1L);
		
		return event;
	}
	
	/**
	 * イベントを作成する
	 * 
	 * @param title
	 *            初期タイトル
	 * @param content
	 *            初期内容
	 * @param startTimeStamp
	 *            開始日時(0 の場合は現在日時、時刻指定なし)
	 * @param endTimeStamp
	 *            終了日時(0 の場合は時刻指定なし)
	 */
	public static EventRecord createEventForDay(Context context, String title, String content, long startTimeStamp, long endTimeStamp) {
		boolean isStartTimeSet = true;
		boolean isEndTimeSet = true;
		
		// A zero start means now, but as a date only, so no start time is set on the record.
		if (startTimeStamp == 0) {
			startTimeStamp = Calendar.getInstance().getTimeInMillis();
			isStartTimeSet = false;
		}
		if (endTimeStamp == 0) {
			isEndTimeSet = false;
		}
		
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(startTimeStamp);
		Calendar endCalendar = Calendar.getInstance();
		// An endTimeStamp of 0 puts endCalendar at the epoch, which falls on a different day from
		// the start. The check below therefore replaces it with the start day.
		endCalendar.setTimeInMillis(endTimeStamp);
		
		// 開始日と終了日が異なる場合は、スタート終日のみで作成する
		if (startCalendar.get(Calendar.YEAR) != endCalendar.get(Calendar.YEAR) || startCalendar.get(Calendar.MONTH) != endCalendar.get(Calendar.MONTH) || startCalendar.get(Calendar.DAY_OF_MONTH) != endCalendar.get(Calendar.DAY_OF_MONTH)) {
			// Both the date and the end time are discarded, giving an all-day event on the start
			// day.
			endCalendar.setTimeInMillis(startTimeStamp);
			isEndTimeSet = false;
		}
		
		// Reminder offset 0, updatedAt 0 and no reminder are fixed for day events.
		EventRecord event = createEvent(context, 0, 0L, title, content, startCalendar, endCalendar, isStartTimeSet,
				isEndTimeSet, false);
		
		if (event != null) {
			event.setStamp(Stamp.getEmptyStamp(context, context.getResources()));
		}
		
		return event;
	}
}
