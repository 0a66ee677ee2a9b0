/*
 * Handles the broadcast that VersionManageReceiver identifies as this app's own package being
 * replaced. For older installs it first stores the photo flag explicitly. Then, if the schedule
 * count reaches 20 and photos are off, it schedules a one-time notification for 20:00 the next
 * day.
 */
package com.privinex.calendar.images;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.alarm.AlarmScheduler;
import com.privinex.calendar.core.VersionManageReceiver;
import com.privinex.calendar.event.Schedules;

import java.util.Calendar;

public class PhotoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	if (VersionManageReceiver.isOwnPackageReplaced(context, intent)) {
    		// プログラムアップデート後に呼び出される
    		int version_code = VersionManageReceiver.getStoredVersion(context.getApplicationContext());
    		// For upgrades from an initial version of 32 or lower, an unset photo flag is stored
    		// as false. Before this, the one-argument isPhotoSettingOn defaults to true for a
    		// missing key; afterwards it reads false, so the notification branch below applies.
    		if (version_code != 0 && Settings2.load(context.getApplicationContext()).getInitialVersionCode() <= 32) {
    			// 32以下からのアップデート
    			if(!PhotoSettingActivity.isPhotoSettingOn(context.getApplicationContext(), false)){
    				// 写真設定がONでなければOFFを保存する
    				PhotoSettingActivity.setPhotoSettingOn(context.getApplicationContext(), false);
    			}
    		}
    		// 20イベント以上入っているなら初回表示されてないか判定
    		if(Schedules.countSchedules(context.getApplicationContext(), 20) == 20){
    			// 写真設定がOFFなら通知を設定する
    			if(!PhotoSettingActivity.isPhotoSettingOn(context.getApplicationContext())){
    				// 翌日20時に通知を出す
    				scheduleNotification(context);
    			}
    		}
    	}
    }
    
    /**
     * This runs only while the stored show time is still 0, and it then stores a nonzero time in
     * seconds, so later calls do nothing.
     */
    private void scheduleNotification(Context context){
    	// 一度でも表示させたことがあるか
    	if(Settings2.load(context.getApplicationContext()).getPhotoHowToShowTime() == 0L){
	    	// 設定していないなら
	    	// 翌日20時の時刻を設定
	    	Calendar cal = Calendar.getInstance();
	    	cal.add(Calendar.DATE, 1);
	    	// Only hour, minute and second are set, so milliseconds keep their current value. For
	    	// example, a broadcast at 09:15 yields 20:00:00 on the next day.
	    	cal.set(Calendar.HOUR_OF_DAY, 20);
	    	cal.set(Calendar.MINUTE, 0);
	    	cal.set(Calendar.SECOND, 0);
	    	String alarmTitle = context.getResources().getString(R.string.photo_notification_title);
	    	AlarmScheduler scheduler = new AlarmScheduler(context.getApplicationContext());
	    	scheduler.scheduleAlarm(-3, cal.getTime(), alarmTitle, -5);
	    	// 一回表示させたことを保持する
	    	Settings2.load(context.getApplicationContext()).setPhotoHowToShowTime(context.getApplicationContext(), cal.getTimeInMillis() / 1000L);
    	}
    }
}
