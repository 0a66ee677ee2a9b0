/*
 * Widget provider subclass that sends a tracking event with the updated widget ids before letting
 * CalendarWidgetBase perform the update.
 */
package com.privinex.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.privinex.calendar.tracking.TrackingHelper;

public class CalendarWidget extends CalendarWidgetBase {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        TrackingHelper.sendEvent("(4x2)\u9031\u8868\u793a",
                appWidgetIds);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    int getWidgetType() {
        // Type value for this provider; CalendarWidgetMonth returns 1 and CalendarWidget4x4
        // returns 2.
        return 0;
    }
}
