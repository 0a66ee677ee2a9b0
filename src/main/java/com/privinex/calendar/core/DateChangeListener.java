/*
 * Callback interface that receives a changed Calendar together with an integer offset.
 */
package com.privinex.calendar.core;

import java.util.Calendar;

/**
 * 日付の変更に関するリスナ。
 * 
 *
 */
public interface DateChangeListener {
    void onCalendarChanged(Calendar cal, int offset);
}
