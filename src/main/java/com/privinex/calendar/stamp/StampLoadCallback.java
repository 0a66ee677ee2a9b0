/*
 * Callback run by StampManager.reloadStampsWithCallback right after the id list reloads.
 */
package com.privinex.calendar.stamp;

public interface StampLoadCallback {
    void onComplete();
}
