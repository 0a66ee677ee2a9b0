/*
 * Receives finished RemoteViews from a builder such as MonthWidgetBuilder.
 */
package com.privinex.calendar.widget;

import android.widget.RemoteViews;

public interface RemoteViewsCallback
{
    public abstract void onViewsReady(RemoteViews views);
}
