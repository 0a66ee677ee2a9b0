/*
 * Maps a day cell's position in the seven-day widget row, and a schedule slot within that cell, to
 * the view and drawable resource ids that the widget builder fills through RemoteViews. It also
 * reports whether any of three widget provider classes has placed instances. Every lookup is a
 * pure switch on its arguments with no shared state, so callers can compute ids in any order. An
 * out-of-range position returns a sentinel value instead of throwing. The presence checks each ask
 * AppWidgetManager for the instance ids bound to one provider class.
 */
package com.privinex.calendar.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;

import java.util.Calendar;

/**
 * Holds only static methods and no fields; only the widget presence checks need a Context.
 */
public class WidgetLayoutIds {

    /**
     * 指定された日の row(四角枠) の Id を返します。
     * @param weekday 表示する日の位置 (0～6)
     */
    public static int dayBaseId(int weekday) {
        // Stays -1 when weekday is outside 0 to 6, so callers must keep the position in range; the
        // view builder's loop passes 0 to 6 only.
        int id = -1;

        // Position 0 is the first cell shown, not Sunday: the caller passes its loop index, and
        // the weekday a cell shows comes from the date bound to it.
        switch (weekday) {
            case 0:
                id = R.id.widget_day1_base;
                break;
            case 1:
                id = R.id.widget_day2_base;
                break;
            case 2:
                id = R.id.widget_day3_base;
                break;
            case 3:
                id = R.id.widget_day4_base;
                break;
            case 4:
                id = R.id.widget_day5_base;
                break;
            case 5:
                id = R.id.widget_day6_base;
                break;
            case 6:
                id = R.id.widget_day7_base;
                break;
        }

        return id;
    }

    /**
     * baseId の枠の背景として使う drawable のIdを返します。
     * 土曜日、休日、あるいは普通の日の背景画像を使い分けます。
     */
    public static int dayBackground(Calendar date, Settings2 settings) {
        // Always overwritten by one of the three branches below, so -1 is never returned.
        int id = -1;
        // Saturday is tested before the holiday check, so a Saturday that settings.isHoliday would
        // also report as a holiday still gets the Saturday drawable.
        if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            id = R.drawable.widget_day_saturday;
        }
        else if (settings.isHoliday(date)) {
            // Any other day, Sunday included, gets the holiday drawable only when
            // settings.isHoliday returns true for it; no branch here singles out Sunday.
            id = R.drawable.widget_day_holliday;
        }
        else {
            id = R.drawable.widget_day_usually;
        }

        return id;
    }

    /**
     * 指定された日の TextView(曜日文字列) の Id を返します。
     * @param weekday 表示する日の位置 (0～6)
     */
    public static int dayWeekTextId(int weekday) {
        // Uses the same position-to-id mapping as dayBaseId and also returns -1 outside 0 to 6;
        // the caller sets the text itself from the date's DAY_OF_WEEK.
        int id = -1;

        switch (weekday) {
            case 0:
                id = R.id.widget_day1_week_text;
                break;
            case 1:
                id = R.id.widget_day2_week_text;
                break;
            case 2:
                id = R.id.widget_day3_week_text;
                break;
            case 3:
                id = R.id.widget_day4_week_text;
                break;
            case 4:
                id = R.id.widget_day5_week_text;
                break;
            case 5:
                id = R.id.widget_day6_week_text;
                break;
            case 6:
                id = R.id.widget_day7_week_text;
                break;
        }

        return id;
    }

    /**
     * 指定された日の Ids を返します。
     * 日付ラベルの TextView Id と月ラベル(1日の時だけ表示)の TextView Id を格納します
     * 2要素分の配列として返されます
     * @param weekday 表示する日の位置 (0～6)
     */
    public static int[] dayLabelIds(int weekday) {
        // Index 0 holds the day-of-month label and index 1 the month label; both stay 0 for a
        // position outside 0 to 6, unlike the -1 sentinel of the single-id lookups.
        int[] ids = new int[] { 0, 0 };

        switch (weekday) {
            case 0:
                ids[0] = R.id.widget_day1_day_label;
                ids[1] = R.id.widget_day1_month_label;
                break;
            case 1:
                ids[0] = R.id.widget_day2_day_label;
                ids[1] = R.id.widget_day2_month_label;
                break;
            case 2:
                ids[0] = R.id.widget_day3_day_label;
                ids[1] = R.id.widget_day3_month_label;
                break;
            case 3:
                ids[0] = R.id.widget_day4_day_label;
                ids[1] = R.id.widget_day4_month_label;
                break;
            case 4:
                ids[0] = R.id.widget_day5_day_label;
                ids[1] = R.id.widget_day5_month_label;
                break;
            case 5:
                ids[0] = R.id.widget_day6_day_label;
                ids[1] = R.id.widget_day6_month_label;
                break;
            case 6:
                ids[0] = R.id.widget_day7_day_label;
                ids[1] = R.id.widget_day7_month_label;
                break;
        }

        return ids;
    }

    /**
     * 指定された日のスタンプ ImageView Id を返します
     * @param weekday 表示する日の位置 (0～6)
     * @param scheduleNo 0 から 3 まで。0 = 左上, 1 = 右上, 2 = 左下, 3 = 右下
     */
    public static int dayCellId(int weekday, int scheduleNo) {
        // The result is -1 if either argument is out of range: an unknown weekday skips the outer
        // switch, and an unknown scheduleNo matches no inner case, so the outer break leaves id
        // unchanged.
        int id = -1;

        switch (weekday) {
            case 0:
                // Slot numbers follow reading order, so slot 2 at position 0 is the lower-left
                // corner of the first cell and slot 3 its lower-right.
                switch (scheduleNo) {
                    case 0:
                        id = R.id.widget_day1_left_top;
                        break;
                    case 1:
                        id = R.id.widget_day1_right_top;
                        break;
                    case 2:
                        id = R.id.widget_day1_left_bottom;
                        break;
                    case 3:
                        id = R.id.widget_day1_right_bottom;
                        break;
                }
                break;
            case 1:
                switch (scheduleNo) {
                    case 0:
                        id = R.id.widget_day2_left_top;
                        break;
                    case 1:
                        id = R.id.widget_day2_right_top;
                        break;
                    case 2:
                        id = R.id.widget_day2_left_bottom;
                        break;
                    case 3:
                        id = R.id.widget_day2_right_bottom;
                        break;
                }
                break;
            case 2:
                switch (scheduleNo) {
                    case 0:
                        id = R.id.widget_day3_left_top;
                        break;
                    case 1:
                        id = R.id.widget_day3_right_top;
                        break;
                    case 2:
                        id = R.id.widget_day3_left_bottom;
                        break;
                    case 3:
                        id = R.id.widget_day3_right_bottom;
                        break;
                }
                break;
            case 3:
                switch (scheduleNo) {
                    case 0:
                        id = R.id.widget_day4_left_top;
                        break;
                    case 1:
                        id = R.id.widget_day4_right_top;
                        break;
                    case 2:
                        id = R.id.widget_day4_left_bottom;
                        break;
                    case 3:
                        id = R.id.widget_day4_right_bottom;
                        break;
                }
                break;
            case 4:
                switch (scheduleNo) {
                    case 0:
                        id = R.id.widget_day5_left_top;
                        break;
                    case 1:
                        id = R.id.widget_day5_right_top;
                        break;
                    case 2:
                        id = R.id.widget_day5_left_bottom;
                        break;
                    case 3:
                        id = R.id.widget_day5_right_bottom;
                        break;
                }
                break;
            case 5:
                switch (scheduleNo) {
                    case 0:
                        id = R.id.widget_day6_left_top;
                        break;
                    case 1:
                        id = R.id.widget_day6_right_top;
                        break;
                    case 2:
                        id = R.id.widget_day6_left_bottom;
                        break;
                    case 3:
                        id = R.id.widget_day6_right_bottom;
                        break;
                }
                break;
            case 6:
                switch (scheduleNo) {
                    case 0:
                        id = R.id.widget_day7_left_top;
                        break;
                    case 1:
                        id = R.id.widget_day7_right_top;
                        break;
                    case 2:
                        id = R.id.widget_day7_left_bottom;
                        break;
                    case 3:
                        id = R.id.widget_day7_right_bottom;
                        break;
                }
                break;
        }

        return id;
    }

    /**
     * カレンダーウィジェット、マンスリーウィジェット、4x4ウィジェット
     * のいずれかのウィジェットが存在するかどうかを判定します。
     */
    public static boolean hasAnyWidget(Context context) {
        // The checks run in a fixed order and stop at the first provider that has an instance, so
        // later AppWidgetManager queries are skipped once an earlier one succeeds.
        if (hasCalendarWidget(context))
            return true;

        if (hasWidgetMonth(context))
            return true;

        if (hasWidget4x4(context))
            return true;

        return false;
    }

    /**
     * カレンダーウィジェットが存在するかどうかを返します。
     */
    public static boolean hasCalendarWidget(Context context) {
        // The ComponentName pairs this app's package, taken from context, with the provider class;
        // getAppWidgetIds returns the ids of widget instances bound to that provider, so a length
        // of at least one means one has been placed.
        ComponentName widget = new ComponentName(context, CalendarWidget.class);
        return AppWidgetManager.getInstance(context).getAppWidgetIds(widget).length >= 1;
    }

    /**
     * マンスリーウィジェットが存在するかどうかを返します。
     */
    public static boolean hasWidgetMonth(Context context) {
        // Same check as hasCalendarWidget, but for the monthly provider class.
        ComponentName widget = new ComponentName(context, CalendarWidgetMonth.class);
        return AppWidgetManager.getInstance(context).getAppWidgetIds(widget).length >= 1;
    }

    /**
     * 4x4ウィジェットが存在するかどうかを返します。
     */
    public static boolean hasWidget4x4(Context context) {
        // Same check as hasCalendarWidget, but for the 4x4 provider class.
        ComponentName widget = new ComponentName(context, CalendarWidget4x4.class);
        return AppWidgetManager.getInstance(context).getAppWidgetIds(widget).length >= 1;
    }
}
