/*
 * Timer job that shows the activity's network error toast when checkNetwork fails and mLoopCount
 * has reached LOOP_MAX_COUNT.
 */
package com.privinex.calendar.connect;

import java.util.TimerTask;

class NetworkErrorTask extends TimerTask {
	final HomeeWebActivity activity;
	NetworkErrorTask(HomeeWebActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		if (!activity.checkNetwork()) {
			if (activity.mLoopCount >= activity.LOOP_MAX_COUNT) {
				activity.showNetworkErrorToast();
			}
		}
	}

}
