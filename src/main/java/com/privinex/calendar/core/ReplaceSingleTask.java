/*
 * Runs when the user picks only this schedule: adds the drop target's stamp to the history if it
 * has one, then sets resumeFlag, redraws and closes the popup without writing any schedule.
 */
package com.privinex.calendar.core;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.stamp.StampHistory;

class ReplaceSingleTask implements Runnable {
	
	final ReplaceStampButton button;
	
	ReplaceSingleTask(ReplaceStampButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		if (button.owner.dropTarget.getStamp() != null) {
			StampHistory.getInstance(button.host.getContext()).addToHistory(button.owner.dropTarget.getStamp());
		}
		MainActivity.resumeFlag = true;
		button.host.invalidate();
		button.owner.root.dismissPopup();
	}

}
