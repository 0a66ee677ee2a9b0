/*
 * Shared AppWidgetProvider behaviour for the calendar widgets. Each subclass supplies a type
 * number through getWidgetType, and every refresh request becomes an explicit start of
 * CalendarWidgetService that carries a type number. A normal update refreshes only the subclass's
 * own type, while a date change refreshes types 0, 1 and 2 together. Enabling and disabling each
 * log one event with the type number through FlurryWrapper, inside a session the method opens and
 * closes itself.
 */
package com.privinex.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.privinex.calendar.core.FlurryWrapper;

import java.util.HashMap;

abstract class CalendarWidgetBase extends AppWidgetProvider {
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        // The base class dispatches first. On a date change all three types are requested
        // whichever subclass received the broadcast, so its own getWidgetType value plays no part
        // here.
        if(Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            startUpdateService(context, 0);
            startUpdateService(context, 1);   
            startUpdateService(context, 2);
        }
    }
    
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        FlurryWrapper.startSession(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("EVENT_WIDGET_ONENBLED_PARAMS", String.valueOf(getWidgetType()));
        FlurryWrapper.logEventWithParams("EVENT_WIDGET_ONENBLED", params);
        FlurryWrapper.endSession(context);
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only this subclass's type is sent. The given appWidgetIds are not forwarded, so the
        // service receives nothing but the type number.
        startUpdateService(context, getWidgetType());
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        FlurryWrapper.startSession(context);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("EVENT_WIDGET_ONDISABLED_PARAMS", String.valueOf(getWidgetType()));
        FlurryWrapper.logEventWithParams("EVENT_WIDGET_ONDISABLED", params);
        FlurryWrapper.endSession(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Starts the widget service for the given widget type.
     * 
     * @param context
     * @param widgetType
     */
    private void startUpdateService(Context context, int widgetType) {
        // Setting the component class makes this an explicit intent, so no intent filter is
        // matched. The type travels as the int extra widget_service_type.
        Intent serviceIntent = new Intent();
        serviceIntent.putExtra("widget_service_type", widgetType);
        serviceIntent.setClass(context, CalendarWidgetService.class);
      context.startService(serviceIntent);
  }

    /**
     * @return widget type passed to the widget service
     */
    abstract int getWidgetType();

}
