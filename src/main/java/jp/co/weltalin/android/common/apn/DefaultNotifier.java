/*
 * Default Notifier, registered by NotifierRegistry under its default key: it builds the
 * notification through NotifierRegistry.buildNotification and posts it with the system
 * NotificationManager.
 */
package jp.co.weltalin.android.common.apn;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.common.apn.YAINModel.AppInfo;

public class DefaultNotifier implements Notifier {

    @Override
    public boolean send(int notificationId, Context context, int icon, AppInfo appInfo, Intent intent, ComponentName componentName) {
        // Stays false unless notify has been called; a null notification or any exception raised
        // while building or posting is logged and yields false.
        boolean sent = false;
        try {
            Notification notification = NotifierRegistry.buildNotification(context, icon, appInfo, intent, componentName);
            if(notification != null) {
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, notification);
                sent = true;
            } else {
                ApnUtils.logError("ERROR: ペロン送信 notification取得できず");
            }
        } catch(Exception e) {
            ApnUtils.logError("ERROR: ペロン送信 " + e);
        }
        return sent;
    }

}
