/*
 * Widget provider subclass that sends its own tracking label with the widget ids, then hands the
 * update to CalendarWidgetBase.
 */
package com.privinex.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.privinex.calendar.tracking.TrackingHelper;

public class CalendarWidget4x4 extends CalendarWidgetBase {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        TrackingHelper.sendEvent("(4x4)\u30e1\u30e2\u8868\u793a",
                appWidgetIds);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    int getWidgetType() {
        // Returns 2, the same number the redirect activity sends as widget_service_type.
        return 2;
    }

}
