/*
 * Tells whether at least one instance of a given calendar widget provider is currently placed. It
 * asks AppWidgetManager for the ids bound to that provider's ComponentName. Each of the three
 * methods makes the same lookup for a different provider class.
 */
package com.privinex.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public class CalendarWidgetChecker {

    /**
     * カレンダーウィジェットが配置されているかどうかを判定します。
     * @param context
     * @return　配置されている場合(true)
     */
	public static boolean hasCalendarWidget(Context context)
    {
        ComponentName provider = new ComponentName(context, CalendarWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(provider);
        
        // With no placed instance the id array is empty, so the length test returns false. Any
        // number of instances, even one, returns true.
        return (widgetIds.length >= 1);
        
    }

    /**
     * Widget Month のインストール済みチェック
     */
    public static boolean hasCalendarWidgetMonth(Context context) {
        ComponentName provider = new ComponentName(context, CalendarWidgetMonth.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(provider);
        
        // Same test as hasCalendarWidget, but for the CalendarWidgetMonth provider.
        return (widgetIds.length >= 1);    	
    }

    /**
     * Widget 4x4 のインストール済みチェック
     */
    public static boolean hasCalendarWidget4x4(Context context) {
        ComponentName provider = new ComponentName(context, CalendarWidget4x4.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(provider);
        
        // Same test again, for the CalendarWidget4x4 provider.
        return (widgetIds.length >= 1);    	
    }

}
