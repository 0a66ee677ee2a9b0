/*
 * On each run, shows the activity's network error once checkNetwork fails and retryCount is at
 * least 10.
 */
package com.privinex.calendar;

import java.util.TimerTask;

class InnerWebTimerTask extends TimerTask {
	final InnerWebActivity activity;
	
	InnerWebTimerTask(InnerWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.checkNetwork()) {
			if (activity.retryCount >= 10) {
				activity.showNetworkError();
			}
		}
	}
}
