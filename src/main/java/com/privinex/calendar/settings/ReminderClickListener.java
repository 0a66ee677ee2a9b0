/*
 * On tap, saves the row's reminder type, refreshes the reminder rows, reschedules the daily alarm
 * and marks the reminder type as modified.
 */
package com.privinex.calendar.settings;

import android.view.View;

import com.privinex.calendar.alarm.AlarmReceiver;

class ReminderClickListener implements View.OnClickListener {

	public ReminderClickListener(ReminderItem item,ReminderSettingActivity activity) {
		this.item = item;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The type is saved first so the row refresh, which compares against getReminderType(),
		// shows the new choice.
		item.activity.getSettings().setReminderType(item.activity, item.value);
		item.activity.refreshReminderItems();
		// リマインドの設定を更新したので、リマインダのアラームも更新する
		AlarmReceiver.scheduleDailyAlarm(item.activity.getApplicationContext());
		item.activity.reminderManager.setReminderTypeModified();
	}

	final ReminderItem item;

	final ReminderSettingActivity activity;
}
