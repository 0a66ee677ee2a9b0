package com.privinex.calendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms set with AlarmManager are lost on reboot, so after a boot, and on every app start,
 * AlarmReSetService rebuilds the event alarms and the daily reminder chain.
 */
public class AlarmReSetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			resetAlarms(context);
		}
	}

	public static void resetAlarms(Context context) {
		context.startService(new Intent(context, AlarmReSetService.class));
	}
}
