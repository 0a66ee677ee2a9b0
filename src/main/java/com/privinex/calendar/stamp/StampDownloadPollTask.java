/*
 * Timer check, run on the timer's thread, that ends the activity with an error once the network is
 * down and its retry count has reached the limit.
 */
package com.privinex.calendar.stamp;

import java.util.TimerTask;

/**
 * ネットワーク未接続のままリトライ回数が上限に達した場合に、エラーを表示して終了させるタスク。
 */

class StampDownloadPollTask extends TimerTask {

    final StampDownloadActivity activity;

    StampDownloadPollTask(StampDownloadActivity parent) {
        this.activity = parent;
    }

    @Override
    public void run() {
        if (!activity.isNetworkAvailable()) {
            if (activity.retryCount >= activity.maxRetryCount) {
                activity.showErrorAndFinish();
            }
        }
    }
}
