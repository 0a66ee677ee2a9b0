/*
 * Widget provider subclass that writes a debug log line, sends a tracking event with the widget
 * ids and then runs CalendarWidgetBase's update.
 */
package com.privinex.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.Log;

import com.privinex.calendar.tracking.TrackingHelper;

public class CalendarWidgetMonth extends CalendarWidgetBase {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        Log.d("CalendarWidgetMonth", "onUpdate start");
        TrackingHelper.sendEvent("(4x4)\u6708\u8868\u793a",
                appWidgetIds);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    int getWidgetType() {
        // Type value 1; CalendarWidget returns 0 and CalendarWidget4x4 returns 2.
        return 1;
    }

}
