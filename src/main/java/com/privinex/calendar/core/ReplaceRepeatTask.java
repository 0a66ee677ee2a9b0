/*
 * Replaces the stamp on every occurrence of a repeating schedule when the user picks all
 * schedules: each occurrence is copied, given the original record's stamp and written back to its
 * own day, then the saved message is shown and the popup closed.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.StampHistory;

import java.io.IOException;
import java.util.Calendar;

class ReplaceRepeatTask implements Runnable {
	
	final ReplaceStampButton button;
	
	ReplaceRepeatTask(ReplaceStampButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		if (button.owner.dropTarget.getStamp() != null) {
			// The drop target's stamp, when present, is added to the stamp history first.
			StampHistory.getInstance(button.host.getContext()).addToHistory(button.owner.dropTarget.getStamp());
		}
		Schedules.clearCache();
		ClosableScheduleIterator resolver = Schedules.findRepeatSchedules(button.context, button.owner.stamp.getReminderOffset(), button.owner.stamp.getRepeatUntil(), button.owner.stamp.getStartCalendar().getTime());
		if (resolver != null) {
			// 各スケジュールに元スケジュールのスタンプを設定して置き換える
			EventRecord record = button.owner.stamp;
			// One EventRecord is reused for all matches; copyFrom overwrites it with each
			// occurrence before its stamp and day are set.
			EventRecord newRecord = new EventRecord();
			Calendar cal = Calendar.getInstance();
			try {
				while(resolver.hasNext()) {
					EventRecord oldRecord = resolver.next();
					newRecord.copyFrom(oldRecord);
					newRecord.setStamp(record.getStamp());
					cal.setTimeInMillis(newRecord.getStartCalendar().getTimeInMillis());
					Schedules.getOrCreateDay(button.context, cal.getTime()).replaceSchedule(button.context, newRecord);
				}
			} finally {
				try {
					resolver.close();
				} catch (IOException e) {
					FlurryWrapper.logError("RootScreen", "PopupReplaceMenu", e);
					e.printStackTrace();
				}
			}
		}
		MainActivity.resumeFlag = true;
		button.host.invalidate();
		// 「保存しました」画面を表示
		button.host.setBackgroundRes(R.string.message_saved);
		button.owner.root.dismissPopup();
	}

}
