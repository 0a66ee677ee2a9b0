package com.privinex.calendar.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

/**
 * Draws the home-screen widgets. The "widget_service_type" extra picks the provider: 0 is the
 * 4x2 week widget, 1 the month widget and 2 the 4x4 memo/schedule widget. The builders hand
 * their views back through RemoteViewsCallback, which pushes them to every placed widget of
 * that provider.
 */
public class CalendarWidgetService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = intent == null ? 0 : intent.getIntExtra("widget_service_type", 0);
        final AppWidgetManager manager = AppWidgetManager.getInstance(this);
        final int[] ids;
        RemoteViewsCallback callback;
        switch (type) {
        case 1:
            ids = manager.getAppWidgetIds(new ComponentName(this, CalendarWidgetMonth.class));
            break;
        case 2:
            ids = manager.getAppWidgetIds(new ComponentName(this, CalendarWidget4x4.class));
            break;
        default:
            ids = manager.getAppWidgetIds(new ComponentName(this, CalendarWidget.class));
            break;
        }
        if (ids != null && ids.length > 0) {
            callback = new RemoteViewsCallback() {
                @Override
                public void onViewsReady(RemoteViews views) {
                    manager.updateAppWidget(ids, views);
                }
            };
            if (type == 1) {
                new MonthWidgetBuilder(this, callback);
            } else if (type == 2) {
                new ScheduleWidget(this, callback);
            } else {
                new WidgetViewBuilder(this, callback);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
