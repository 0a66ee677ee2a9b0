/*
 * Handles a tap on a notification-settings row. Choosing an enabled row saves its notification
 * type and starts StateCheckService with the schedule action. Choosing the off row stops that
 * service. The enabled flag is written last, and bindOptions then refreshes the rows.
 */
package com.privinex.calendar.settings;

import android.content.Intent;
import android.view.View;

import com.privinex.calendar.alarm.StateCheckService;
import com.privinex.calendar.core.FlurryWrapper;

import java.util.HashMap;

class NotificationClickListener implements View.OnClickListener {
    public NotificationClickListener(NotificationItem item,NotificationSettingActivity activity) {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Work is started only when the service is off or a different type is chosen. Tapping the
        // row that is already checked skips straight to the final store and refresh.
        if (item.enabled) {
            if (!item.activity.alarmScheduler.isServiceEnabled() || item.activity.alarmScheduler.getNotificationType() != item.value) {
                item.activity.alarmScheduler.setNotificationType(item.value);
                HashMap<String,String> notificationServiceOnMap = new HashMap<String,String>();
                notificationServiceOnMap.put("EVENT_NOTIFICATION_SERVICE_PARAMS_KEY","EVENT_NOTIFICATION_SERVICE_ON");
                FlurryWrapper.logEventWithParams("EVENT_NOTIFICATION_SERVICE_CLICK", notificationServiceOnMap);

                Intent intent = new Intent(item.activity, StateCheckService.class);
                intent.setAction("action_set_schedule");
                item.activity.startService(intent);
            }
        } else {
            // The off event is logged only when a running service is turned off, because the
            // enabled flag still holds its old value here.
            if (item.activity.alarmScheduler.isServiceEnabled()) {
                HashMap<String,String> notificationServiceOffMap = new HashMap<String,String>();
                notificationServiceOffMap.put("EVENT_NOTIFICATION_SERVICE_PARAMS_KEY","EVENT_NOTIFICATION_SERVICE_OFF");
                FlurryWrapper.logEventWithParams("EVENT_NOTIFICATION_SERVICE_CLICK", notificationServiceOffMap);
            }
            Intent intent = new Intent(item.activity, StateCheckService.class);
            item.activity.stopService(intent);
        }
        // This is written after both branches so that the checks above compare against the state
        // before this tap.
        item.activity.alarmScheduler.setServiceEnabled(item.enabled);
        item.activity.bindOptions();
    }

    final NotificationItem item;

    final NotificationSettingActivity activity;
}
