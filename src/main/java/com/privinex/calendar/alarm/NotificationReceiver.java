/*
 * Handles boot-completed and package-replaced broadcasts. For either one, when
 * NotificationPrefUtil reports the service enabled, it starts StateCheckService with the
 * action_set_schedule action. After boot it also calls handleBootCompleted, whose body is empty.
 * Other actions do nothing, and any Throwable only prints a stack trace.
 */
package com.privinex.calendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try{
            
            String action = intent.getAction();

            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                // 完了受け取り
                NotificationPrefUtil alarmPrefs = new NotificationPrefUtil(context);
                // When the service is disabled, nothing is started, and a running service is not
                // stopped here.
                if(alarmPrefs.isServiceEnabled()) {
                    Intent i = new Intent(context, StateCheckService.class);
                    i.setAction("action_set_schedule");
                    context.startService(i);
                }

                handleBootCompleted(context);
            }else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
               // 完了受け取り
                NotificationPrefUtil alarmPrefs = new NotificationPrefUtil(context);
                if(alarmPrefs.isServiceEnabled()) {
                    Intent i = new Intent(context, StateCheckService.class);
                    i.setAction("action_set_schedule");
                    context.startService(i);
                }
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * ブート完了受け取り！
     */
    private static void handleBootCompleted(Context context) {
    }
}
