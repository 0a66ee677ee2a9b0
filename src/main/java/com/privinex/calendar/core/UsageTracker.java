/*
 * Records usage analytics through FlurryWrapper on launch and when schedules or stamps are added.
 * Each enabled feature follows one pattern. A timestamp in seconds, kept in that feature's
 * preferences, limits its usage event to once per calendar day. A second timestamp lets a matching
 * new-user event fire only once, on a run where isNewUser holds. trackUsage also reports the
 * install referrer once and pings a remote URL at most once a day, retrying on a later run after a
 * failed response.
 */
package com.privinex.calendar.core;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.cf.common.android.HttpFetcher;
import com.cf.common.android.HttpResponse2;
import com.privinex.calendar.RemoteConfig;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.alarm.NotificationPrefUtil;
import com.privinex.calendar.facebook.FacebookPrefs;
import com.privinex.calendar.googlecal.GoogleCalendarWidgetPrefs;
import com.privinex.calendar.images.ImagePrefs;
import com.privinex.calendar.images.PhotoSettingActivity;
import com.privinex.calendar.referrer.ReferrerPrefs;
import com.privinex.calendar.reminder.ReminderPreferences;
import com.privinex.calendar.stamp.StampPreferences;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.DateUtil;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.weather.WeatherPrefs;
import com.privinex.calendar.widget.CalendarWidget;
import com.privinex.calendar.widget.CalendarWidget4x4;
import com.privinex.calendar.widget.CalendarWidgetMonth;
import com.privinex.calendar.widget.WidgetPrefs;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UsageTracker {
    
    
    /**
     * カレンダー実行時の集計処理
     * @param context
     */
    public static void trackUsage(Context context){
        
        Settings2 data = Settings2.load(context);
        WidgetPrefs widgetPrefs = new WidgetPrefs(context);
        WeatherPrefs weatherPrefs = new WeatherPrefs(context);
        GoogleCalendarWidgetPrefs googleCalendarPrefs = new GoogleCalendarWidgetPrefs(context);
        NotificationPrefUtil notificationPrefs = new NotificationPrefUtil(context);
        ReminderPreferences reminderPrefs = new ReminderPreferences(context);
        AppPrefs appPrefs = new AppPrefs(context);
        
        // 起動したら必ず実行する集計処理
        Calendar toDay= Calendar.getInstance();
        // One timestamp is taken for the whole run, so every send date written below holds the
        // same second.
        toDay.setTimeInMillis(System.currentTimeMillis());
        // リファラト送りのローンチ部分
        if(ReferrerPrefs.getReferrerTime(context) == 0){
            String referrerMessage = ReferrerPrefs.getReferrerMessage(context.getApplicationContext());
            if(referrerMessage != null && referrerMessage.length() > 0){
                // The referrer message goes out as the single parameter value of
                // EVENT_INSTALL_REFERRER.
                Map<String,String> eventMap = new HashMap<String,String>();
                eventMap.put("EVENT_INSTALL_REFERRER_PARAMS_KEY",referrerMessage);
                FlurryWrapper.logEventWithParams("EVENT_INSTALL_REFERRER", eventMap);
            }
            // トラッキングした旨を記録
            ReferrerPrefs.setReferrerTime(context,toDay.getTimeInMillis()/1000);
        }
        
        
        // 着せ替えユーザ
        if (PhotoSettingActivity.isPhotoSettingOn(context.getApplicationContext())) {
            // ImagePrefs is created only inside this branch, so image-user dates are touched only
            // while the photo setting is on.
            ImagePrefs imagePrefs = new ImagePrefs(context.getApplicationContext());

            // Send dates are kept in seconds and turned back into milliseconds for comparison: a
            // run at 1,700,000,000,500 ms stores 1,700,000,000, which is read back as
            // 1,700,000,000,000 ms. The event fires on the first run, when the stored value is 0.
            // Later it fires only when the stored day differs from today, which also rewrites the
            // stored date. The blocks below repeat this with their own preferences.
            if (imagePrefs.getSendDate() > 0L) {
                Calendar lastSendCal = Calendar.getInstance();
                lastSendCal.setTimeInMillis(imagePrefs.getSendDate() * 1000L);
                if (!DateUtil.isSameDay(toDay, lastSendCal)) {
                    FlurryWrapper.logEvent("EVENT_IMAGE_USER");
                    imagePrefs.setSendDate(toDay.getTimeInMillis() / 1000L);
                }
            } else {
                FlurryWrapper.logEvent("EVENT_IMAGE_USER");
                imagePrefs.setSendDate(toDay.getTimeInMillis() / 1000L);
            }
            
            // 新規ユーザで着せ替えを使っている
            if(isNewUser(context,data) && imagePrefs.getSendDateNew() == 0L){
                FlurryWrapper.logEvent("EVENT_IMAGE_USER_WITH_NEWUSER");
                imagePrefs.setSendDateNew(toDay.getTimeInMillis() / 1000L);
            }
        }
        
        // 天気ユーザ
        String weatherCode = WeatherManager.getEnabledSetting(context, "code");
        if(weatherCode != null && weatherCode.length() > 0){
            if (weatherPrefs.getSendDate() > 0L) {
                Calendar lastSendCal = Calendar.getInstance();
                lastSendCal.setTimeInMillis(weatherPrefs.getSendDate() * 1000L);
                if (!DateUtil.isSameDay(toDay, lastSendCal)) {
                    FlurryWrapper.logEvent("EVENT_WEATHER_USER");
                    weatherPrefs.setSendDate(toDay.getTimeInMillis() / 1000L);
                }
            } else {
                FlurryWrapper.logEvent("EVENT_WEATHER_USER");
                weatherPrefs.setSendDate(toDay.getTimeInMillis() / 1000L);
            }
            // 新規ユーザ
            if(isNewUser(context,data) && weatherPrefs.getNewSendDate() == 0L){
                FlurryWrapper.logEvent("EVENT_WEATHER_USER_WITH_NEWUSER");
                weatherPrefs.setNewSendDate(toDay.getTimeInMillis() / 1000L);
            }
        }
        
        // スケジュールウィジェット
        if(hasCalendarWidget(context)){
            if (widgetPrefs.getUserSendDate() > 0L) {
                Calendar lastSendCal = Calendar.getInstance();
                lastSendCal.setTimeInMillis(widgetPrefs.getUserSendDate() * 1000L);
                if (!DateUtil.isSameDay(toDay, lastSendCal)) {
                    FlurryWrapper.logEvent("EVENT_WIDGET_USER");
                    widgetPrefs.setUserSendDate(toDay.getTimeInMillis() / 1000L);
                }
            } else {
                FlurryWrapper.logEvent("EVENT_WIDGET_USER");
                widgetPrefs.setUserSendDate(toDay.getTimeInMillis() / 1000L);
            }
            // 新規ユーザのデータ
            if(isNewUser(context,data) && widgetPrefs.getUserNewUserSendDate() == 0L){
                FlurryWrapper.logEvent("EVENT_WIDGET_USER_WITH_NEWUSER");
                widgetPrefs.setUserNewUserSendDate(toDay.getTimeInMillis() / 1000L);
            }
        }
        // ウイジェット（つき）
        if(hasWidgetMonth(context)){
            if (widgetPrefs.getMonthUserSendDate() > 0L) {
                Calendar lastSendCal = Calendar.getInstance();
                lastSendCal.setTimeInMillis(widgetPrefs.getMonthUserSendDate() * 1000L);
                if (!DateUtil.isSameDay(toDay, lastSendCal)) {
                    FlurryWrapper.logEvent("EVENT_WIDGET_MONTH_USER");
                    widgetPrefs.setMonthUserSendDate(toDay.getTimeInMillis() / 1000L);
                }
            } else {
                FlurryWrapper.logEvent("EVENT_WIDGET_MONTH_USER");
                widgetPrefs.setMonthUserSendDate(toDay.getTimeInMillis() / 1000L);
            }
         // 新規ユーザのデータ
            if(isNewUser(context,data) && widgetPrefs.getMonthUserNewUserSendDate() == 0L){
                FlurryWrapper.logEvent("EVENT_WIDGET_MANTH_USER_WITH_NEWUSER");
                widgetPrefs.setMonthUserNewUserSendDate(toDay.getTimeInMillis() / 1000L);
            }
        }
        // ウイジェット（ひま）
        if(hasWidget4x4(context)){
            if (widgetPrefs.getMemoUserSendDate() > 0L) {
                Calendar lastSendCal = Calendar.getInstance();
                lastSendCal.setTimeInMillis(widgetPrefs.getMemoUserSendDate() * 1000L);
                if (!DateUtil.isSameDay(toDay, lastSendCal)) {
                    FlurryWrapper.logEvent("EVENT_WIDGET_MEMO_USER");
                    widgetPrefs.setMemoUserSendDate(toDay.getTimeInMillis() / 1000L);
                }
            } else {
                FlurryWrapper.logEvent("EVENT_WIDGET_MEMO_USER");
                widgetPrefs.setMemoUserSendDate(toDay.getTimeInMillis() / 1000L);
            }
            // 新規ユーザのデータ
            if(isNewUser(context,data) && widgetPrefs.getMemoUserNewUserSendDate() == 0L){
                FlurryWrapper.logEvent("EVENT_WIDGET_MEMO_USER_WITH_NEWUSER");
                widgetPrefs.setMemoUserNewUserSendDate(toDay.getTimeInMillis() / 1000L);
            }
        }
        
        //Googleカレンダー同期ユーザ
        if(data.isSyncGoogleCalendar()){
            if (googleCalendarPrefs.getSendDate() > 0L) {
                Calendar lastSendCal = Calendar.getInstance();
                lastSendCal.setTimeInMillis(googleCalendarPrefs.getSendDate() * 1000L);
                if (!DateUtil.isSameDay(toDay, lastSendCal)) {
                    FlurryWrapper.logEvent("EVENT_GOOGLE_CALENDAR_USER");
                    googleCalendarPrefs.setSendDate(toDay.getTimeInMillis() / 1000L);
                }
            } else {
                FlurryWrapper.logEvent("EVENT_GOOGLE_CALENDAR_USER");
                googleCalendarPrefs.setSendDate(toDay.getTimeInMillis() / 1000L);
            }
            
            // 新規ユーザのデータ
            if(isNewUser(context,data) && googleCalendarPrefs.getNewUserSendDate() == 0L){
                FlurryWrapper.logEvent("EVENT_GOOGLE_CALENDAR_USER_WITH_NEWUSER");
                googleCalendarPrefs.setNewUserSendDate(toDay.getTimeInMillis() / 1000L);
            }
        }
        
        // Facebook誕生日ユーザ
        String token = Settings2.load(context).getBirthdayFacebookAccessToken();
        if(token != null && token.length() > 0){
            FacebookPrefs facebookPres = new FacebookPrefs(context.getApplicationContext());
            if (facebookPres.getLastSendDate() > 0L) {
                Calendar lastSendCal = Calendar.getInstance();
                lastSendCal.setTimeInMillis(facebookPres.getLastSendDate() * 1000L);
                if (!DateUtil.isSameDay(toDay, lastSendCal)) {
                    FlurryWrapper.logEvent("EVENT_BIRTHDAY_FACEBOOK_USER");
                    facebookPres.setLastSendDate(toDay.getTimeInMillis() / 1000L);
                }
            } else {
                FlurryWrapper.logEvent("EVENT_BIRTHDAY_FACEBOOK_USER");
                facebookPres.setLastSendDate(toDay.getTimeInMillis() / 1000L);
            }
            
            // 新規ユーザのデータ
            if(isNewUser(context,data) && facebookPres.getLastSendDateWithNew() == 0L){
                FlurryWrapper.logEvent("EVENT_BIRTHDAY_FACEBOOK_NEW_USER");
                facebookPres.setLastSendDateWithNew(toDay.getTimeInMillis() / 1000L);
            }
        }
        
        // 通知サービス
        if(notificationPrefs.isServiceEnabled()){
            if (notificationPrefs.getSendDate() > 0L) {
                Calendar lastSendCal = Calendar.getInstance();
                lastSendCal.setTimeInMillis(notificationPrefs.getSendDate() * 1000L);
                if (!DateUtil.isSameDay(toDay, lastSendCal)) {
                    FlurryWrapper.logEvent("EVENT_NOTIFICATION_SERVICE_USER");
                    notificationPrefs.setSendDate(toDay.getTimeInMillis() / 1000L);
                }
            } else {
                FlurryWrapper.logEvent("EVENT_NOTIFICATION_SERVICE_USER");
                notificationPrefs.setSendDate(toDay.getTimeInMillis() / 1000L);
            }
            
            // 新規ユーザのデータ
            if(isNewUser(context,data) && notificationPrefs.getSendDateNew() == 0L){
                FlurryWrapper.logEvent("EVENT_NOTIFICATION_USER_WITH_NEWUSER");
                notificationPrefs.setSendDateNew(toDay.getTimeInMillis() / 1000L);
            }
        }
        
        // リマインダ
        if(Settings2.load(context).getReminderType()  != 0 ){

            if (reminderPrefs.getReminderUser() > 0L) {
                Calendar lastSendCal = Calendar.getInstance();
                lastSendCal.setTimeInMillis(reminderPrefs.getReminderUser() * 1000L);
                if (!DateUtil.isSameDay(toDay, lastSendCal)) {
                    // The current type goes out as a string parameter, so type 2 is sent as "2". A
                    // type change later on the same day is not reported until the next day's
                    // event.
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("REMINDER_EVENT_ID", String.valueOf(Settings2.load(context).getReminderType()));
                    FlurryWrapper.logEventWithParams("EVENT_REMINDER_USER", eventParams);
                    reminderPrefs.setReminderUser(toDay.getTimeInMillis() / 1000L);
                }
                        
            } else {
                Map<String, String> eventParams = new HashMap<String, String>();
                eventParams.put("REMINDER_EVENT_ID", String.valueOf(Settings2.load(context).getReminderType()));
                FlurryWrapper.logEventWithParams("EVENT_REMINDER_USER", eventParams);
                reminderPrefs.setReminderUser(toDay.getTimeInMillis() / 1000L);
            }
            
            // 新規ユーザのデータ
            if(isNewUser(context,data) && reminderPrefs.getReminderUserWithNew() == 0L){
                Map<String, String> eventParams = new HashMap<String, String>();
                // The one-time event uses its own key, REMINDER_EVENT_ID_NEW, for the same type
                // value.
                eventParams.put("REMINDER_EVENT_ID_NEW", String.valueOf(Settings2.load(context).getReminderType()));
                FlurryWrapper.logEventWithParams("EVENT_REMINDER_USER_WITH_NEWUSER", eventParams);
                reminderPrefs.setReminderUserWithNew(toDay.getTimeInMillis() / 1000L);
            }
        }
        
        // 「リスト表示カレンダー」有効化しているユーザの新規ユーザデータ
        if(appPrefs.getUseListCalendar()){
            // For the list calendar only the one-time new-user event exists; there is no daily
            // event.
            if(isNewUser(context,data) && appPrefs.getListCalendarNewUser() == 0L){
                FlurryWrapper.logEvent("EVENT_LIST_CALENAR_USER_WITH_NEWUSER");
                appPrefs.setListCalendarNewUser(toDay.getTimeInMillis() / 1000L);
            }
        }
        
        // 1日1回リモートURLへアクセスする
        if(appPrefs.getYmobileUu() > 0L){
            Calendar lastSendCal = Calendar.getInstance();
            lastSendCal.setTimeInMillis(appPrefs.getYmobileUu() * 1000L);
            if(!DateUtil.isSameDay(toDay, lastSendCal)){
                appPrefs.setYmobileUu(toDay.getTimeInMillis() / 1000L);
                pingUrl(context,RemoteConfig.getRemoteUrl(context));
            }
        }else{
            appPrefs.setYmobileUu(toDay.getTimeInMillis() / 1000L);
            // With no stored date, the first run stores today and pings at once.
            pingUrl(context,RemoteConfig.getRemoteUrl(context));
        }
        
    }
    
    /**
     * 予定登録処理
     * @param context
     * @param hasAlarm alarm設定を行っているか?
     */
    public static void trackScheduleAdd(Context context,boolean hasAlarm){
        Settings2 data = Settings2.load(context);
        // These events have no daily or once-only guard: each call logs them, and the new-user
        // variants are logged on every call while isNewUser holds.
        FlurryWrapper.logEvent("EVENT_SCHEDULE_ADD_TIME");
        if(isNewUser(context,data)){
            FlurryWrapper.logEvent("EVENT_SCHEDULE_ADD_TIME_WITH_NEWUSER");
        }
        // アラームをかけているユーザ
        if(hasAlarm){
            FlurryWrapper.logEvent("EVENT_SCHEDULE_ADD_ALARM");
            if(isNewUser(context,data)){
                FlurryWrapper.logEvent("EVENT_SCHEDULE_ADD_ALARM_WITH_NEWUSER");
            }
        }
        
    }
    
    /**
     * スタンプが登録された時の処理
     */
    public static void trackStampAdd(Context context){

        StampPreferences stampPrefs = new StampPreferences(context);
        Settings2 data = Settings2.load(context);
        
        FlurryWrapper.logEvent("EVENT_SCHEDULE_ADD_WITH_STAMP");
        // Logged on every stamp addition while isNewUser holds, unlike the once-only
        // EVENT_STAMP_USER_WITH_NEWUSER below.
        if(isNewUser(context,data)){
            FlurryWrapper.logEvent("EVENT_SCHEDULE_ADD_WITH_STAMP_WITH_NEWUSER");
        }
        
        // スタンプ使ってるユーザ
        Calendar toDay= Calendar.getInstance();
        toDay.setTimeInMillis(System.currentTimeMillis());
         // Same once-per-day pattern as trackUsage, so adding many stamps in one day logs
         // EVENT_STAMP_USER only once.
         if(stampPrefs.getFlogSendDate() > 0){
            Calendar lastSendCal = Calendar.getInstance();
            lastSendCal.setTimeInMillis(stampPrefs.getFlogSendDate() * 1000L);
            if(!DateUtil.isSameDay(toDay, lastSendCal)){
                FlurryWrapper.logEvent("EVENT_STAMP_USER");
                stampPrefs.setFlogSendDate(toDay.getTimeInMillis() / 1000L);
            }
        }else{
            FlurryWrapper.logEvent("EVENT_STAMP_USER");
            stampPrefs.setFlogSendDate(toDay.getTimeInMillis() / 1000L);
        }
        
        // 新規ユーザのデータ
        if(isNewUser(context,data) && stampPrefs.getFlogNewUserSendDate() == 0L){
            FlurryWrapper.logEvent("EVENT_STAMP_USER_WITH_NEWUSER");
            stampPrefs.setFlogNewUserSendDate(toDay.getTimeInMillis() / 1000L);
        }
    }
    
    
    /**
     * True when at least one instance of this widget provider is placed; the three checks differ
     * only in the provider class.
     */
    private static boolean hasCalendarWidget(Context context){
        ComponentName widget = new ComponentName(context, CalendarWidget.class);
        AppWidgetManager widgetMan = AppWidgetManager.getInstance(context);
        return (widgetMan.getAppWidgetIds(widget).length >= 1);
    }

    private static boolean hasWidget4x4(Context context){
        ComponentName widget = new ComponentName(context, CalendarWidget4x4.class);
        AppWidgetManager widgetMan = AppWidgetManager.getInstance(context);
        return (widgetMan.getAppWidgetIds(widget).length >= 1);
    }
    
    private static boolean hasWidgetMonth(Context context){
        ComponentName widget = new ComponentName(context, CalendarWidgetMonth.class);
        AppWidgetManager widgetMan = AppWidgetManager.getInstance(context);
        return (widgetMan.getAppWidgetIds(widget).length >= 1);
    }
    
    /**
     * The initialization date is stored in seconds, like the send dates. A user initialized at
     * 23:50 counts as new only until DateUtil.isSameDay stops matching at the change of day.
     */
    private static boolean isNewUser(Context context,Settings2 data){
        long initializeDate = data.getInitializedDate(context.getApplicationContext());
        if(initializeDate == 0L){
            // 初期化日時が未記録なら新規ユーザとして扱う
            return true;
        }
        long now = System.currentTimeMillis();
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(initializeDate * 1000L);
        Calendar now_cal = Calendar.getInstance();
        now_cal.setTimeInMillis(now);
        if (DateUtil.isSameDay(cal,now_cal)) {
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Returns false only for a null or empty URL; once a request has been attempted it returns
     * true.
     */
    private static boolean pingUrl(Context context,String remoteUrl){
        if(remoteUrl == null || "".equals(remoteUrl)){
            return false;
        }
        
        try{
            HttpFetcher fetch = HttpFetcher.getInstance();
            HttpResponse2 pingRes = fetch.fetch("GET", remoteUrl, false);
            if(pingRes != null){
                boolean success = false;
                int code = pingRes.getStatusCode();
                // The body is closed unread, because only the status code is used.
                if (pingRes.getStream() != null) {
                    pingRes.getStream().close();
                }
                // Status 200 to 399 counts as success, so a redirect such as 302 passes while 404
                // or 500 fails. A null response is neither and leaves the stored date alone.
                if( 200<=code && code<400 ) {
                    success = true;
                }
                if(!success){
                    // 日付リミッターをかけておく
                    AppPrefs appPrefs = new AppPrefs(context);
                    Calendar yesterDay = Calendar.getInstance();
                    yesterDay.add(Calendar.DAY_OF_MONTH, -1);
                    // Calendar.getInstance starts at the current time, so this stores now minus
                    // one day in seconds. trackUsage's same-day check then fails on the next run,
                    // and the ping is retried.
                    appPrefs.setYmobileUu(yesterDay.getTimeInMillis() / 1000L);
                }
            }
        }catch (Exception e) {
            
        }
        // Also reached after a swallowed exception, including one thrown while closing the stream,
        // in which case the success check is skipped.
        return true;
    }
    
}
