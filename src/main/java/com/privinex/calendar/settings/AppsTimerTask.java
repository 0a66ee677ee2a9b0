package com.privinex.calendar.settings;

import java.util.TimerTask;

/**
 * Shows the load error when a network check fails and failedChecks has reached retryLimit.
 */
class AppsTimerTask extends TimerTask {

    final AppsActivity activity;

    AppsTimerTask(AppsActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        if (!activity.checkNetwork()) {
            if (activity.failedChecks >= activity.retryLimit) {
                activity.showLoadError();
            }
        }
    }
}
