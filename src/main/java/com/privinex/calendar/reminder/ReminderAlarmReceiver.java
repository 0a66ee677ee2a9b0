package com.privinex.calendar.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.privinex.calendar.R;
import com.privinex.calendar.alarm.AlarmReceiver;
import com.privinex.calendar.connect.PackageNames;
import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.util.AppPrefs;

/**
 * Receives the alarms of ReminderAlarmScheduler. Type 0 asks a user who has not opened the app
 * for a week to come back; type 1 is the weekend Decopic promotion, whose count and time
 * MainActivity.scheduleWeekendAd reads.
 */
public class ReminderAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra("EXTRA_ALARM_TYPE_KEY", 0);
		if (type == 0) {
			Intent i = IntentFactory.bootIntent(context);
			i.putExtra("src", "REMINDER_ALARM");
			new AlarmReceiver().showNotification(context,
					context.getString(R.string.reminder_alarm_come_back), i);
		} else if (type == 1) {
			AppPrefs prefs = new AppPrefs(context);
			prefs.putInt2("PREF_KEY_DECOPIC_WEEKEND_AD_COUNT",
					prefs.getInt("PREF_KEY_DECOPIC_WEEKEND_AD_COUNT", 0) + 1);
			prefs.putLong2("PREF_KEY_DECOPIC_WEEKEND_AD_TIME", System.currentTimeMillis() / 1000L);
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(context.getString(R.string.reminder_ad_decopic_url)));
			String title = context.getString(R.string.app_title_decopic);
			String text = context.getString(R.string.app_text_decopic);
			AlarmReceiver.showBigTextNotification(context,
					BitmapFactory.decodeResource(context.getResources(), R.drawable.app_decopic),
					title, title, text, text, i, PackageNames.decopicPackage);
		}
	}
}
