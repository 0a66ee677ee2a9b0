/*
 * Builds an app EventRecord from one provider event instance, filling the fields the provider
 * lacks from app settings and fixed defaults.
 */
package com.privinex.calendar.googlecal;

import android.content.Context;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;

import java.util.Calendar;

public class GoogleEventConverter {
	
	/**
	 * GoogleCalendarのイベントデータをカレンダーのイベントに変換する
	 * 一部の外部パラメータはGoogleカレンダーのデータに存在しないため、
	 * 起動時のアプリ側の設定とかける。
	 */
	public static EventRecord toCalendarEvent(Context context, GoogleEventInfo calinfo, Settings2 options){
		//カテゴリ
		Schedules day = Schedules.getOrCreateDay(context, calinfo.start);
		EventRecord calendarEvent = new EventRecord();
	        
		// The category is the first free position, searched from 0, in the day record for the
		// event's start.
		calendarEvent.setCategory(day.findFreePosition(0));
		// GoogleカレンダーのイベントID
		calendarEvent.setUpdatedAt( calinfo.getId() );
		
		// 時刻指定の有無
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		// A null start or end leaves that side of the record unset, and both are read in the
		// default time zone. All-day events get dates only and no reminder setting; timed events
		// also get hours, minutes and the default alarm choice from Settings2.
		if(calinfo.start != null) {
			 // スタート指定がある場合は Dateの指定
			startDate.setTimeInMillis(calinfo.start.getTime());
	        calendarEvent.setStartDate(startDate);
			if (!calinfo.allDay) {
		        calendarEvent.setStartTime(startDate.get(Calendar.HOUR_OF_DAY) ,startDate.get(Calendar.MINUTE));
		        calendarEvent.setReminder(options.isAlarmDefaultOn(context));
			}
		}

		if(calinfo.end != null) {
			 // エンド指定がある場合は Dateの指定
			endDate.setTimeInMillis(calinfo.end.getTime());
	        calendarEvent.setEndDate(endDate);
			if (!calinfo.allDay) {
		        calendarEvent.setEndTime(endDate.get(Calendar.HOUR_OF_DAY) ,endDate.get(Calendar.MINUTE));
			}
		}

		calendarEvent.setContent(calinfo.description);
		
		// スタンプ（空）
		calendarEvent.setStamp(Stamp.getEmptyStamp(context, context.getResources()));
		
		// アラーム（先頭の位置に設定）
		calendarEvent.setReminderOffset(1);
		
		//タイトル
		calendarEvent.setTitle(calinfo.title);
		
		//空のデーターを挿入
		calendarEvent.setRepeatUntil(-1L);
		
		return calendarEvent;
	}

}
