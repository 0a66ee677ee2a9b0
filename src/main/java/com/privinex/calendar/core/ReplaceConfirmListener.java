/*
 * Answers the dialog about changing every synced schedule from the same source: confirming applies
 * the drop target's stamp to each match, while declining or cancelling puts stamp2 back on the
 * original record's day and category.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.util.DialogListener;
import com.privinex.calendar.util.StampUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ReplaceConfirmListener implements DialogListener {
	
	final ReplaceStampButton button;

	ReplaceConfirmListener(ReplaceStampButton button) {
		this.button = button;
	}

	@Override
	public void onNegative() {
		// Does the same as onCancel: the popup's stamp2 is reapplied at the record's category on
		// its day.
		StampUtil.applyStampAt(button.host.getContext(), 
				Schedules.getDay(button.context, button.owner.stamp.getStartCalendar().getTime()),
				button.owner.stamp.getCategory(), button.owner.stamp2);
	}

	@Override
	public void onPositive() {
		// Matches are looked up by the record's updatedAt value and reminder offset, with -1 for
		// both remaining arguments.
		ClosableScheduleIterator resolver = Schedules.findSyncSchedulesBySource(button.context, button.owner.stamp.getUpdatedAt(), button.owner.stamp.getReminderOffset(), -1, -1);
		if (resolver != null) {
			// All records are read into a list before any is changed, so no stamp is written while
			// the iterator is still being walked.
			List<EventRecord> records = new ArrayList<EventRecord>();
			while(resolver.hasNext()) {
				EventRecord record = resolver.next();
				if (record != null) {
					records.add(record);
				}
			}

			for(int i=0;i < records.size(); i++) {
				EventRecord record = records.get(i);
				if (record == null) {
					continue;
				}

				StampUtil.applyStamp(button.context, record, button.owner.dropTarget.getStamp());
			}

			try {
				resolver.close();
			} catch (IOException e) {
				FlurryWrapper.logError("RootScreen", "PopupReplaceMenu", e);
				e.printStackTrace();
			}
		}
		// The schedule cache is cleared and resumeFlag set even when no iterator came back.
		Schedules.clearCache();
		MainActivity.resumeFlag = true;
	}

	@Override
	public void onCancel() {
		StampUtil.applyStampAt(button.host.getContext(), 
				Schedules.getDay(button.context, button.owner.stamp.getStartCalendar().getTime()),
				button.owner.stamp.getCategory(), button.owner.stamp2);

	}

	@Override
	public void onNeutral() {
	}

}
