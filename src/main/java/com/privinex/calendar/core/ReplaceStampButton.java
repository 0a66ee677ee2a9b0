/*
 * Popup button that replaces a schedule's stamp, with the path chosen by the record's reminder
 * offset: plain records are handled at once, synced records may need a confirm dialog, and other
 * offsets ask whether to change one occurrence or all repeats.
 */
package com.privinex.calendar.core;

import android.content.Context;

import com.privinex.calendar.R;
import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.util.DialogHelper;

import java.io.IOException;

class ReplaceStampButton extends DualStateButton {
	
	final CalendarPageView pageView;
	
	final Context context;
	
	final ReplaceStampPopup owner;
	
	ReplaceStampButton(ReplaceStampPopup owner, PartHost host, int normal, int pushed,CalendarPageView pageView, Context context) {
		super(host, normal, pushed);
		this.owner =owner;
		this.pageView = pageView;
		this.context = context;
	}

	@Override
	public void onClick() {

		// Offsets 0 and 3 take the direct path in the outer else; offset 1 is the synced case; any
		// other offset leads to the three-way choice.
		if (owner.stamp.getReminderOffset() != 0 && owner.stamp.getReminderOffset() != 3) {
			if (owner.stamp.getReminderOffset() == 1) {
				// Google calendar sync で取り込んだスケジュールの処理
				FlurryWrapper.logEvent("EVENT_SCHEDULE_REPLACE_STAMP");
				boolean sync = false;
				ClosableScheduleIterator resolver = Schedules.findSyncSchedulesBySource(context, owner.stamp.getUpdatedAt(), owner.stamp.getReminderOffset(), -1, -1);
				if (resolver != null) {
					int count = 0;
					// The loop stops after two records: with one match count ends at 1 and no
					// dialog is shown, while with three matches the second next() sets sync and
					// ends the loop.
					while(resolver.hasNext() && count <= 1) {
						resolver.next();
						count++;
						if (count > 1) {
							sync = true;
						}
					}

					try {
						resolver.close();
					} catch (IOException e) {
						FlurryWrapper.logError("RootScreen", "PopupReplaceMenu", e);
						e.printStackTrace();
					}
				}
				if (sync) {
					// 確認ダイアログ表示
					DialogHelper dialogHelper = new DialogHelper();
					dialogHelper.showConfirmDialog(context, null, context.getResources().getString(R.string.sync_google_calendar_confirm_edit_message),
							context.getResources().getString(R.string.repeat_schedule_edit_yes), context.getResources().getString(R.string.dialog_cancel), 
							new ReplaceConfirmListener(this));
				} else {
					// The start time is divided by 1000, giving seconds, before it goes to
					// setTimeMillis.
					long timeInMillis = owner.dropTarget.getStartCalendar().getTimeInMillis() / 1000;
					owner.root.setTimeMillis(timeInMillis);
					owner.root.selectDay(owner.dropTarget.getCategory(), false);
				}

				// ポップアップウィンドウ選択解除
				owner.root.dismissPopup();

			} else {
				// 「このスケジュールのみ」か「すべてのスケジュール」か選択させる
				host.animateTransition(R.string.repeat_schedule_edit, R.string.repeat_schedule_edit_yes,
						R.string.repeat_schedule_edit_no, android.R.string.cancel,
						new ReplaceRepeatTask(this), new ReplaceSingleTask(this), new DismissTask(this));
			}
		} else {
			// Direct path: selects the drop target's day, closes the popup, then sends the date
			// notice for the original record.
			FlurryWrapper.logEvent("EVENT_SCHEDULE_REPLACE_STAMP");
			owner.root.selectDay(owner.dropTarget.getCategory(), false);
			owner.root.dismissPopup();
			owner.root.notifyStampDate(owner.stamp, 1);
		}
	}

}
