/*
 * A timer task that, on each run, shows FAQSettingActivity's network error once a network check
 * fails and retryCount has reached retryLimit.
 */
package com.privinex.calendar.settings;

import java.util.TimerTask;

class FaqTimerTask extends TimerTask {

    final FAQSettingActivity activity;

    FaqTimerTask(FAQSettingActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        if (!activity.checkNetwork()) {
            if (activity.retryCount >= activity.retryLimit) {
                activity.showNetworkError();
            }
        }
    }
}
