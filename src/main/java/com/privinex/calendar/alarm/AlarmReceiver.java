/*
 * Handles alarm broadcasts and posts the app's notifications. onReceive dispatches on the integer
 * extra alarm_width. A value of -1 posts an event notification whose icon comes from the matching
 * schedule. A value of -3 re-arms the daily reminder alarm and the 1 a.m. alarm, and -4 may open
 * the reminder list. The remaining handled codes post a plain or titled notification that opens a
 * chosen activity. The four appeal codes check a flag in Settings2 and mark it before showing
 * anything, so once a flag is set that appeal is suppressed. scheduleNextReminder books a 1 a.m.
 * alarm with type -3, the same code whose branch calls it again.
 */
package com.privinex.calendar.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.privinex.calendar.BootActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.reminder.ReminderPreferences;
import com.privinex.calendar.settings.BirthdaySettingActivity;
import com.privinex.calendar.settings.ThemeSettingActivity;
import com.privinex.calendar.settings.WidgetSettingActivity;
import com.privinex.calendar.util.AccessTracker;
import com.privinex.calendar.util.DateUtil;
import com.privinex.calendar.weather.WeatherForecast;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.weather.WeatherSettingActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * アラーム到着時の処理を実装する
 * 
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try{
			// A broadcast with no extras is ignored.
			Bundle b = intent.getExtras();
			if (b != null) {
				String ticker = b.getString("ticker");
				String title = b.getString("title");
				String message = b.getString("message");
				String summaryMessage = b.getString("summary_message");
				int schedule_id = b.getInt("schedule_id");
				
				// The branches compare alarm_width against fixed codes. getInt returns 0 for a
				// missing key, and 0, like -7, matches no branch, so such a broadcast does
				// nothing.
				if(b.getInt("alarm_width")==-1){//alarm_width=-1 がアラーム到着.
					showScheduleNotification(context, schedule_id, message);
				}else if(b.getInt("alarm_width")==-2){
					Intent i = new Intent() ;
					i.setClass(context, BootActivity.class) ;
					i.putExtra("src", "ALARM") ;
					showNotification(context, message, i);
				}else if(b.getInt("alarm_width")==-9){//==-9 が誕生日アピール通知
					Intent i = new Intent() ;
					i.setClass(context, BirthdaySettingActivity.class) ;
					i.putExtra("src", "ALARM_APPEAL_BIRTHDAY") ;
					// The shown flag is marked before posting, so if posting throws, this appeal
					// still counts as shown. A null settings object throws here and is caught
					// below.
					Settings2 settings = Settings2.load(context) ;
					if(!settings.isAlarmD1WasShown()){
						settings.markAlarmD1WasShown(context) ;
						showTitledNotification(context, title, message, i);
					}
				}else if(b.getInt("alarm_width")==-10){//==-10 が天気アピール通知
					Intent i = new Intent() ;
					i.setClass(context, WeatherSettingActivity.class) ;
					i.putExtra("src", "ALARM_APPEAL_WEATHER") ;
					Settings2 settings = Settings2.load(context) ;
					if(!settings.isAlarmD3WasShown()){
						settings.markAlarmD3WasShown(context) ;
						showTitledNotification(context, title, message, i);
					}
				}else if(b.getInt("alarm_width")==-11){//==-11 がウィジェットアピール通知
					Intent i = new Intent() ;
					i.setClass(context, WidgetSettingActivity.class) ;
					i.putExtra("src", "ALARM_APPEAL_WIDGET") ;
					Settings2 settings = Settings2.load(context) ;
					if(!settings.isAlarmD5WasShown()){
						settings.markAlarmD5WasShown(context) ;
						showTitledNotification(context, title, message, i);
					}
				}else if(b.getInt("alarm_width")==-12){//==-12 が着せ替えアピール通知
					Intent i = new Intent() ;
					i.setClass(context, ThemeSettingActivity.class) ;
					i.putExtra("src", "ALARM_APPEAL_KISEKAE") ;
					Settings2 settings = Settings2.load(context) ;
					if(!settings.isAlarmD7WasShown()){
						settings.markAlarmD7WasShown(context) ;
						showTitledNotification(context, title, message, i);
					}
				}else if(b.getInt("alarm_width")==-3){//alarm_width=-3 が一日に一回のリマインダ設定用アラーム通知.
					// Both static helpers run synchronously inside the receiver;
					// scheduleNextReminder books the next -3 alarm, which brings control back to
					// this branch.
					scheduleDailyAlarm(context);
					scheduleNextReminder(context);
				}else if(b.getInt("alarm_width")==-4){//alarm_width=-4 が予定や天気があればリマインダー一覧を表示
					showDailyDigest(context);
				}else if(b.getInt("alarm_width")==-5){
					Intent i = new Intent() ;
					i.setClass(context, BootActivity.class) ;
					i.putExtra("activate_type", 1) ;
					showNotification(context, message, i);
				}else if(b.getInt("alarm_width")==-6){
					Intent i = new Intent() ;
					i.setClass(context, BootActivity.class) ;
					showNotification(context, message, i);
				}else if(b.getInt("alarm_width")==-8){
					Intent i = new Intent() ;
					i.setClass(context, BootActivity.class) ;
					showNotification(context, message, i);
				}
			}
			
		}catch(Throwable t){
			FlurryWrapper.logError("AlarmReceiver", "onReceive", t);
			t.printStackTrace();
		}
	}
	
	/**
	 * 
	 * メッセージを表示する.
	 * 
	 */
	public void showNotification(Context context, String text, Intent intent) {
		// Request code 0 with FLAG_UPDATE_CURRENT means intents aimed at the same activity share
		// one PendingIntent, and the newest extras replace the older ones.
		PendingIntent pi = PendingIntent.getActivity(context, 
				0, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pi);
		// API 21 and later use a separate small icon resource.
		if (Build.VERSION.SDK_INT >= 21) {
			builder.setSmallIcon(R.drawable.notification_icon_5over);
		} else {
			builder.setSmallIcon(R.drawable.notification_icon);
		}
		builder.setContentTitle(context.getApplicationContext().getString(R.string.app_name));
		builder.setContentText(text);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setLights(Color.BLUE, 3000, 3000);
		// applyAlert returns the builder to keep using, so its result replaces the local reference
		// before the remaining settings.
		builder = NotificationAlertHelper.applyAlert(context, builder, true, false);

		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);

		// Every notification this class posts uses this same id and no tag, so a new one replaces
		// whichever was shown before.
		NotificationManagerCompat.from(context).notify(R.string.app_name, builder.build());
	}
	
	/**
	 * 
	 * メッセージを表示する.
	 * 
	 */
	public void showTitledNotification(Context context, String title, String text, Intent intent) {
		PendingIntent pi = PendingIntent.getActivity(context, 
				0, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pi);
		if (Build.VERSION.SDK_INT >= 21) {
			builder.setSmallIcon(R.drawable.notification_icon_5over);
		} else {
			builder.setSmallIcon(R.drawable.notification_icon);
		}
		// The only difference from showNotification is that the caller's title replaces the app
		// name.
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setLights(Color.BLUE, 3000, 3000);
		builder = NotificationAlertHelper.applyAlert(context, builder, true, false);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		NotificationManagerCompat.from(context).notify(R.string.app_name, builder.build());
	}
	
	/**
	 * Collapsed, the notification shows subTitle and text; expanded, it shows subTitle above
	 * bigText. The title is used only as the ticker, and an impression for appCode is recorded
	 * through AccessTracker after posting.
	 */
	public static void showBigTextNotification(Context context, Bitmap bitmap, String title, String subTitle, String text, 
			String bigText, Intent intent, String appCode){
		PendingIntent pi = PendingIntent.getActivity(context, 
				0, 
				intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    	builder.setContentIntent(pi);
	    builder.setTicker(title);
		builder.setContentTitle(subTitle);
		builder.setContentText(text);
	    if (Build.VERSION.SDK_INT >= 21) {
	    	builder.setSmallIcon(R.drawable.notification_icon_5over);
	    } else {
	    	builder.setSmallIcon(R.drawable.notification_icon);
	    }
	    builder.setLargeIcon(bitmap);
	    builder.setWhen(System.currentTimeMillis());
	    builder.setDefaults(Notification.DEFAULT_LIGHTS);
	    builder.setPriority(Integer.MAX_VALUE);
	    builder.setAutoCancel(true);
	    // Passing the builder to the style's constructor attaches the style, so build() below
	    // yields the expanded layout without a separate setStyle call.
	    NotificationCompat.BigTextStyle bTextStyle = new NotificationCompat.BigTextStyle(builder);
	    bTextStyle.setBigContentTitle(subTitle);
	    bTextStyle.bigText(bigText);

	    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    nm.notify(R.string.app_name, builder.build());
	    
	    (new AccessTracker(context)).trackAccess("otherapp_notification_imp", appCode, 1);
	}

	/**
	 * 
	 * 現在のスケジュールの色でベースの通知を表示
	 * 
	 */
	private void showScheduleNotification(Context context, int schedule_id, String message) {
		//アラーム時刻のスケジュールから対象の予定を探して
		//そのアイコンを使用する。
		Schedules scheds = Schedules.getOrCreateDay(context, new Date(Calendar.getInstance().getTime().getTime() + Settings2.load(context).getAlarmMilliseconds()));  
		// The day searched is now plus the lead time, which is the event's day. For example, an
		// alarm at 23:50 with a 20-minute lead looks in the next day's schedules.
		Drawable icon = null;
		if(scheds!=null){
			int sc = scheds.getSchedules().size();
			// The loop counts down the non-null records found rather than the index, steps i past
			// null entries, and stops at the first record whose id equals schedule_id.
			for(int i =0;sc>0;){
				EventRecord er = scheds.getSchedule(i);
				if(er!=null){
					sc--;
					if(er.getEventId()==schedule_id){
					    // Custom stamps supply a full drawable; other stamps supply a thumbnail.
					    if (er.getStamp().isCustom()) {
					    	icon = er.getStamp().getDrawable(context, false);
					    }else{
					    	icon = er.getStamp().getThumbnail(false);
					    }
						break;
					}
				}
				i++;
			}
		}
		//それでもnullだった場合は
		if(icon==null){
			// The launcher icon is used when no record matched or no schedules were found for that
			// day.
			icon = context.getResources().getDrawable(R.drawable.ic_launcher);
		}

		String subText = "";
		long alarmMillis = Settings2.load(context).getAlarmMilliseconds();
		// Only the listed lead times choose a subtitle: a value of 1 selects the 0-minute text,
		// and any other unlisted value leaves the subtitle empty.
		if(alarmMillis==1){
			subText = context.getResources().getString(R.string.alarm_subtitle_0m);
		}else if(alarmMillis==DateUtil.minutesToMillis(5)){
			subText = context.getResources().getString(R.string.alarm_subtitle_5m);
		}else if(alarmMillis==DateUtil.minutesToMillis(10)){
			subText = context.getResources().getString(R.string.alarm_subtitle_10m);
		}else if(alarmMillis==DateUtil.minutesToMillis(20)){
			subText = context.getResources().getString(R.string.alarm_subtitle_20m);
		}else if(alarmMillis==DateUtil.minutesToMillis(30)){
			subText = context.getResources().getString(R.string.alarm_subtitle_30m);
		}else if(alarmMillis==DateUtil.hoursToMillis(1)){
			subText = context.getResources().getString(R.string.alarm_subtitle_1h);
		}else if(alarmMillis==DateUtil.hoursToMillis(2)){
			subText = context.getResources().getString(R.string.alarm_subtitle_2h);
		}else if(alarmMillis==DateUtil.hoursToMillis(3)){
			subText = context.getResources().getString(R.string.alarm_subtitle_3h);
		}else if(alarmMillis==DateUtil.hoursToMillis(6)){
			subText = context.getResources().getString(R.string.alarm_subtitle_6h);
		}else if(alarmMillis==DateUtil.hoursToMillis(24)){
			subText = context.getResources().getString(R.string.alarm_subtitle_1d);
		}
		
		RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.notification);
		// This cast requires a BitmapDrawable; any other drawable throws, the exception reaches
		// the catch in onReceive, and nothing is posted.
		rv.setImageViewBitmap(R.id.icon, ((BitmapDrawable)icon).getBitmap());
		rv.setTextViewText(R.id.alarm_sub_title, subText);
		rv.setTextViewText(R.id.alarm_text, message);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    if (Build.VERSION.SDK_INT >= 21) {
	    	builder.setSmallIcon(R.drawable.notification_icon_5over);
	    } else {
	    	builder.setSmallIcon(R.drawable.notification_icon);
	    }
		// The custom RemoteViews layout replaces the standard content view, while the title and
		// text below are still set on the builder.
		builder.setContent(rv);
		builder.setContentTitle(context.getApplicationContext().getString(
				R.string.app_name));
		builder.setContentText(message);
		builder.setPriority(Integer.MAX_VALUE);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);

		builder.setLights(Color.BLUE, 3000, 3000);
		builder = NotificationAlertHelper.applyAlert(context, builder, true, false);
		// A tap opens BootActivity with src=ALARM, the same target and extra as the -2 branch of
		// onReceive.
		Intent i = new Intent();
		i.setClass(context, BootActivity.class);
		i.putExtra("src", "ALARM");
		PendingIntent pi = PendingIntent.getActivity(context, 
				0, 
				i, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(R.string.app_name, builder.build());
	}

	/**
	 * 翌日の1時を返す.
	 */
	public static Calendar getTomorrowMorning() {
		// A day is added before 01:00:00.000 is set, so the result is always on the next calendar
		// day. For example, a call at 00:30 on the 5th returns 01:00 on the 6th, not 01:00 on the
		// 5th.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 1);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal;
	}

	/**
	 * 
	 * 指定されたアラーム時刻にアラームを設定する。
	 * 
	 */
	public static void scheduleDailyAlarm(Context context) {
		// If settings fail to load, nothing is booked or cancelled.
		Settings2 settings = Settings2.load(context);
		if(settings!=null){
			int hour = -1;
			// Reminder types 0 to 11 map to an hour. Type 0 and any unknown type leave -1, so no
			// alarm is set and today's daily alarm is cancelled.
			switch(settings.getReminderType()){
			case 0:
				//「アラームを表示しない」
				hour = -1;
				break;
			case 1:
				//「毎日10時」
				hour = 10;
				break;
			case 2:
				//「毎日9時」
				hour = 9;
				break;
			case 3:
				//「毎日8時」
				hour = 8;
				break;
			case 4:
				//「毎日7時」
				hour = 7;
				break;
			case 5:
				//「毎日6時」
				hour = 6;
				break;
			case 6:
				//「毎日5時」
				hour = 5;
				break;
			case 7:
				//「毎日23時」（翌日分）
				hour = 23;
				break;
			case 8:
				//「毎日22時」（翌日分）
				hour = 22;
				break;
			case 9:
				//「毎日21時」（翌日分）
				hour = 21;
				break;
			case 10:
				//「毎日20時」（翌日分）
				hour = 20;
				break;
			case 11:
				//「毎日19時」（翌日分）
				hour = 19;
				break;
			}
			// The target is today at hour:00. If that time has already passed, nothing is booked
			// until the next call from the -3 branch on the following day.
			if(hour!=-1){
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				long previous_time = cal.getTimeInMillis() ;
				long now = Calendar.getInstance().getTimeInMillis() ;
				// For example, with type 3 (08:00), a call at 07:30 books 08:00 under key -2 with
				// type -4, while a call at 09:15 books nothing. Equal times still book.
				if(now<=previous_time){
					(new AlarmScheduler(context)).scheduleAlarm(-2, cal.getTime(), "", -4);
				}
			}else{
				(new AlarmScheduler(context)).cancelAlarm(-2);
			}
		}
	}
	
	/**
	 * 毎日スケジュールされている部分のアラーム.
	 * 
	 */
	public static void scheduleNextReminder(Context context) {
		// The monitor start time is stored in seconds, hence the division by 1000; for example,
		// 3,600,000 ms is stored as 3,600.
		ReminderPreferences p = new ReminderPreferences(context);
		// 次のアラームを翌日1時に設定
		int alemType = -3;
		(new AlarmScheduler(context)).scheduleAlarm(-1, getTomorrowMorning().getTime(), "", alemType);
		p.setMonitorStartTime(getTomorrowMorning().getTimeInMillis() / 1000L);
	}
	
	/**
	 * 
	 * 対象日に予定があるか、対象日と翌日の天気予報が取得できればリマインダー一覧を表示
	 * 
	 */
	private void showDailyDigest(Context context){

		// The database is set up before Schedules.getOrCreateDay reads from it.
		CalendarDatabase.initInstance(context.getApplicationContext());

		// cal starts at now, and the weather lookups below keep moving it forward.
		Calendar cal = Calendar.getInstance();
		Settings2 settings = Settings2.load(context.getApplicationContext());
		int type = settings.getReminderType();
		// 夜に通知するタイプでは翌日を対象にする
		if(type == 7 || type == 8 || type == 9 || type == 10 || type == 11){
			// For example, type 8 fires at 22:00 on the 5th, and the digest then checks the 6th.
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		Schedules targetSchedules = Schedules.getOrCreateDay(context, cal.getTime());
		// Any event on the target day opens the reminder list at once; weather is consulted only
		// when that day is empty.
		if(targetSchedules.getSchedules().size()>0){
			Intent intent = IntentFactory.reminderListIntent(context);
			// Starting an activity from a receiver context requires FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(intent);
		}else{
			// The month is passed 1-based as a string, hence MONTH+1; for example, January becomes
			// "1".
			WeatherForecast todayForecast = WeatherManager.loadWeather(context, String.valueOf(cal.get(Calendar.YEAR)),String.valueOf(cal.get(Calendar.MONTH)+1),String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			//個別の天気情報が取得できた時だけ表示する。
			if(todayForecast!=null && todayForecast.getWeatherIconResId() != WeatherForecast.getDefaultIconResId()){
				// The list opens only when both the target day and the day after have a forecast
				// with a specific icon; a default icon on either day means no list is shown.
				cal.add(Calendar.DAY_OF_MONTH, 1);
				WeatherForecast forecast = WeatherManager.loadWeather(context, String.valueOf(cal.get(Calendar.YEAR)),String.valueOf(cal.get(Calendar.MONTH)+1),String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
				if(forecast!=null && forecast.getWeatherIconResId() != WeatherForecast.getDefaultIconResId()){
					Intent intent = IntentFactory.reminderListIntent(context);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					context.startActivity(intent);
				}
			}
		}
	}
}
