/*
 * Callbacks that a backup restore uses to report its outcome: restored, failed, or no schedules.
 */
package com.privinex.calendar.settings;

public interface BackupCallback {
    void onRestored();
    void onRestoreFailed();
    void onNoSchedules();
}
