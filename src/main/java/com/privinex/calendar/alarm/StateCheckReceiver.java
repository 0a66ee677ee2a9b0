/*
 * Turns received broadcasts into start commands for the owning StateCheckService. Reboot,
 * screen-on, boot-completed and time-changed become "action_set_schedule", and
 * "action_date_change" passes on under the same action. Every broadcast, matched or not, ends with
 * a call to service.onBroadcastHandled.
 */
package com.privinex.calendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards system and date-change broadcasts to StateCheckService.
 */
class StateCheckReceiver extends BroadcastReceiver {
    final StateCheckService service;

    StateCheckReceiver(StateCheckService service) {
        this.service = service;
    }

    private void sendSetSchedule(Context context) {
        Intent i = new Intent(context, StateCheckService.class);
        i.setAction("action_set_schedule");
        // The service starts through the owning service's context, not the receiver's Context.
        service.startService(i);
    }

    private void sendDateChange(Context context) {
        Intent i = new Intent(context, StateCheckService.class);
        i.setAction("action_date_change");
        service.startService(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_REBOOT.equals(action)
                || Intent.ACTION_SCREEN_ON.equals(action)
                || Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)) {
            sendSetSchedule(context);
        }

        if ("action_date_change".equals(action)) {
            sendDateChange(context);
        }
        // Runs for every broadcast, including actions matched by neither branch.
        service.onBroadcastHandled();
    }
}
