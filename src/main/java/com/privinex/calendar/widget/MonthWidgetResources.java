/*
 * Maps calendar dates and month-grid cell positions to Android resource IDs for a month-view
 * widget. Two methods pick a day-cell background drawable. They check in a fixed order whether the
 * date is today, a Saturday, or a holiday as reported by the Settings2 argument, and fall back to
 * an ordinary background. One returns the plain drawable set and the other the matching _other
 * set. The remaining three methods turn a cell index, counted row by row with seven cells per row,
 * into the ID of that cell's label view, base view, or one of its four corner views. All methods
 * are static and keep no state, and every index lookup returns -1 for a position it does not
 * cover, with coverage ending at the third cell of the sixth row.
 */
package com.privinex.calendar.widget;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.util.DateUtil;

import java.util.Calendar;

/**
 * ウィジェット(月表示)のR(Resource)系を提供するクラス
 */
public class MonthWidgetResources {

    /**
     * 日付背景Id(drawableのId)を返す
     */
    public static int getDayBackground(Calendar today, Calendar targetDay, Settings2 dayRow) {
        // Starting value returned when targetDay is neither today, a Saturday, nor a holiday. Each
        // later branch replaces it at most once, so exactly one drawable ID comes back and this
        // method never returns -1.
        int dayBackground = R.drawable.widget_month_day_usually;
        // The today check runs first so that today's highlight wins over every other state: a
        // today that falls on a Saturday or a holiday still gets the today drawable. The
        // comparison uses the today argument supplied by the caller through DateUtil.isSameDay,
        // not the system clock.
        if (DateUtil.isSameDay(today, targetDay)) {
            // Because the else branch is skipped for today, neither the Saturday test nor
            // dayRow.isHoliday runs on this path, so dayRow is not read when targetDay matches
            // today.
            dayBackground = R.drawable.widget_month_day_today;
        } else {
            // Saturday is tested before the holiday lookup, so a Saturday that Settings2 also
            // reports as a holiday gets the Saturday drawable, and isHoliday is never called for
            // it. DAY_OF_WEEK values are fixed constants regardless of the calendar's
            // first-day-of-week setting, so this test does not depend on locale. No branch singles
            // out Sunday: a Sunday gets the holiday drawable only when isHoliday returns true for
            // it, otherwise the ordinary one.
            if (targetDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                // Example: a Saturday that is not today returns widget_month_day_saturday, while
                // the same date passed as today as well returns widget_month_day_today.
                dayBackground = R.drawable.widget_month_day_saturday;
            } else if (dayRow.isHoliday(targetDay)) {
                // Reached only for dates that are neither today nor Saturday, so this is the only
                // path that calls dayRow; dayRow must be non-null here or the call throws a
                // NullPointerException.
                dayBackground = R.drawable.widget_month_day_holiday;
            }
        }
        // The result is always one of four drawable IDs: today, saturday, holiday or usual.
        return dayBackground;
    }

    /**
     * 前後日付背景Id(drawableのId)を返す
     */
    public static int getOtherDayBackground(Calendar targetDay, Settings2 dayRow) {
        // Same three-step precedence as getDayBackground (today, then Saturday, then holiday), but
        // every result comes from the _other drawable set, and there is no today parameter.
        int dayBackground = R.drawable.widget_month_day_usually_other;
        // 今日か判定
        Calendar rightNow = Calendar.getInstance();
        // Today is taken from the device clock and default time zone through Calendar.getInstance
        // rather than from an argument. Its notion of today therefore follows the current time,
        // not whatever today the caller handed to getDayBackground. Only year, month and day of
        // month are compared, so hours, minutes and milliseconds are ignored, and a targetDay late
        // in the evening of the current date still counts as today. MONTH is zero-based in both
        // calendars, so comparing it directly is consistent.
        boolean isToday = (rightNow.get(Calendar.DAY_OF_MONTH) == targetDay.get(Calendar.DAY_OF_MONTH))
                           && (rightNow.get(Calendar.MONTH) == targetDay.get(Calendar.MONTH))
                           && (rightNow.get(Calendar.YEAR) == targetDay.get(Calendar.YEAR));
        // As in getDayBackground, the today state wins over Saturday and holiday, so a today that
        // is also a Saturday gets widget_month_day_today_other.
        if (isToday) {
            // On this path dayRow is not read, mirroring the today branch of getDayBackground.
            dayBackground = R.drawable.widget_month_day_today_other;
        } else {
            // Saturday precedes the holiday check here too, so isHoliday is only consulted for
            // dates that are neither today nor a Saturday, and dayRow must be non-null for those
            // dates.
            if (targetDay.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                dayBackground = R.drawable.widget_month_day_saturday_other;
            } else if (dayRow.isHoliday(targetDay)) {
                // A Sunday or weekday reaches this drawable only when isHoliday returns true;
                // otherwise the usual_other value set at the start is kept.
                dayBackground = R.drawable.widget_month_day_holiday_other;
            }
        }
        // Always one of four _other drawable IDs, never -1.
        return dayBackground;
    }

    /**
     * 日付ラベルに対応するView(widget_month_week_line[週番号]_day[日番号]_daylabelのID)を返す
     */
    public static int getDayLabelViewId(int index) {
        // -1 is the not-found result. Any index without a case below returns it unchanged, so a
        // caller must test for -1 before using the value as a view ID.
        int dayLabelViewId = -1;
        // The index counts cells row by row with seven per row: the row in the resource name is
        // index / 7 + 1 and the day is index % 7 + 1. Example: index 15 gives 15 / 7 = 2 and 15 %
        // 7 = 1, so line3_day2. Index 6 is the last cell of line1, and index 7 wraps to
        // line2_day1.
        switch (index) {
            // First week row, indexes 0 to 6, day1 to day7.
            case 0:
                dayLabelViewId = R.id.widget_month_week_line1_day1_daylabel;
                // Each break ends the lookup. Without it the switch would fall through into the
                // next case and return the following cell's ID instead of this one.
                break;
            case 1:
                dayLabelViewId = R.id.widget_month_week_line1_day2_daylabel;
                break;
            case 2:
                dayLabelViewId = R.id.widget_month_week_line1_day3_daylabel;
                break;
            case 3:
                dayLabelViewId = R.id.widget_month_week_line1_day4_daylabel;
                break;
            case 4:
                dayLabelViewId = R.id.widget_month_week_line1_day5_daylabel;
                break;
            case 5:
                dayLabelViewId = R.id.widget_month_week_line1_day6_daylabel;
                break;
            case 6:
                // Index 6 is the seventh and last cell of the first row, since 6 % 7 = 6 gives
                // day7.
                dayLabelViewId = R.id.widget_month_week_line1_day7_daylabel;
                break;

            // Second row starts at index 7 = 1 * 7, covering indexes 7 to 13.
            case 7:
                dayLabelViewId = R.id.widget_month_week_line2_day1_daylabel;
                break;
            case 8:
                dayLabelViewId = R.id.widget_month_week_line2_day2_daylabel;
                break;
            case 9:
                dayLabelViewId = R.id.widget_month_week_line2_day3_daylabel;
                break;
            case 10:
                dayLabelViewId = R.id.widget_month_week_line2_day4_daylabel;
                break;
            case 11:
                dayLabelViewId = R.id.widget_month_week_line2_day5_daylabel;
                break;
            case 12:
                dayLabelViewId = R.id.widget_month_week_line2_day6_daylabel;
                break;
            case 13:
                dayLabelViewId = R.id.widget_month_week_line2_day7_daylabel;
                break;

            // Third row, indexes 14 to 20; the first cell of each row is a multiple of seven.
            case 14:
                dayLabelViewId = R.id.widget_month_week_line3_day1_daylabel;
                break;
            case 15:
                dayLabelViewId = R.id.widget_month_week_line3_day2_daylabel;
                break;
            case 16:
                dayLabelViewId = R.id.widget_month_week_line3_day3_daylabel;
                break;
            case 17:
                dayLabelViewId = R.id.widget_month_week_line3_day4_daylabel;
                break;
            case 18:
                dayLabelViewId = R.id.widget_month_week_line3_day5_daylabel;
                break;
            case 19:
                dayLabelViewId = R.id.widget_month_week_line3_day6_daylabel;
                break;
            case 20:
                dayLabelViewId = R.id.widget_month_week_line3_day7_daylabel;
                break;

            // Fourth row, indexes 21 to 27.
            case 21:
                dayLabelViewId = R.id.widget_month_week_line4_day1_daylabel;
                break;
            case 22:
                dayLabelViewId = R.id.widget_month_week_line4_day2_daylabel;
                break;
            case 23:
                dayLabelViewId = R.id.widget_month_week_line4_day3_daylabel;
                break;
            case 24:
                dayLabelViewId = R.id.widget_month_week_line4_day4_daylabel;
                break;
            case 25:
                dayLabelViewId = R.id.widget_month_week_line4_day5_daylabel;
                break;
            case 26:
                dayLabelViewId = R.id.widget_month_week_line4_day6_daylabel;
                break;
            case 27:
                // Index 27 = 3 * 7 + 6, so it is day7 of line4, the last cell before the fifth
                // row.
                dayLabelViewId = R.id.widget_month_week_line4_day7_daylabel;
                break;

            // Fifth row, indexes 28 to 34.
            case 28:
                dayLabelViewId = R.id.widget_month_week_line5_day1_daylabel;
                break;
            case 29:
                dayLabelViewId = R.id.widget_month_week_line5_day2_daylabel;
                break;
            case 30:
                dayLabelViewId = R.id.widget_month_week_line5_day3_daylabel;
                break;
            case 31:
                dayLabelViewId = R.id.widget_month_week_line5_day4_daylabel;
                break;
            case 32:
                dayLabelViewId = R.id.widget_month_week_line5_day5_daylabel;
                break;
            case 33:
                dayLabelViewId = R.id.widget_month_week_line5_day6_daylabel;
                break;
            case 34:
                // Index 34 = 4 * 7 + 6 closes the fifth row as line5_day7.
                dayLabelViewId = R.id.widget_month_week_line5_day7_daylabel;
                break;

            // The sixth row has cases for only its first three cells, indexes 35 to 37, so
            // line6_day4 to line6_day7 have no mapping in this method.
            case 35:
                dayLabelViewId = R.id.widget_month_week_line6_day1_daylabel;
                break;
            case 36:
                dayLabelViewId = R.id.widget_month_week_line6_day2_daylabel;
                break;
            case 37:
                dayLabelViewId = R.id.widget_month_week_line6_day3_daylabel;
                break;
            // Negative indexes and any index from 38 upward, including 38 to 41 that would
            // complete the sixth row, leave the -1 set at the start.
            default:
                break;
        }
        // Example: index 36 returns line6_day2_daylabel, while index 38 and index -1 both return
        // -1.
        return dayLabelViewId;
    }

    /**
     * 日付丸背景に対応するView(widget_month_week_line[週番号]_day[日番号]_[左上/右上/左下/右下]のID)を返す
     */
    public static int getDayCornerViewId(int lineIndex, int index) {
        // -1 comes back unless both switches match, so an out-of-range value in either parameter
        // yields -1.
        int dayBaseViewId = -1;
        // Despite its name, lineIndex is a cell index in the same row-by-row 0 to 37 numbering
        // used by getDayLabelViewId and getDayBaseViewId, not a week row. Values 0 to 6 select
        // line1_day1 to line1_day7, 7 selects line2_day1, and so on. Example: lineIndex 8 with
        // index 3 yields line2_day2_right_bottom.
        switch (lineIndex) {
            // 1週目
            case 0:
                // The inner index picks one corner, in the same order for every cell: 0 left_top,
                // 1 right_top, 2 left_bottom, 3 right_bottom. Example: index 2 with lineIndex 0
                // selects line1_day1_left_bottom.
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line1_day1_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line1_day1_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line1_day1_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line1_day1_right_bottom;
                        break;
                    // An inner index outside 0 to 3 leaves -1 even when the cell index is valid.
                    default:
                        break;
                }
                // This outer break stops the cell switch from falling into the next cell's case.
                // Without it, that case's inner switch would overwrite the ID with the
                // neighbouring cell's corner whenever the corner index is in range.
                break;
            case 1:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line1_day2_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line1_day2_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line1_day2_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line1_day2_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line1_day3_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line1_day3_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line1_day3_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line1_day3_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line1_day4_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line1_day4_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line1_day4_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line1_day4_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line1_day5_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line1_day5_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line1_day5_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line1_day5_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line1_day6_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line1_day6_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line1_day6_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line1_day6_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            // Cell index 6 is line1_day7; the next case, 7, begins the second row.
            case 6:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line1_day7_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line1_day7_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line1_day7_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line1_day7_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            // 2週目
            case 7:
                // Second row: cell indexes 7 to 13 map to line2_day1 to line2_day7, each with the
                // same four-corner inner switch.
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line2_day1_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line2_day1_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line2_day1_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line2_day1_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line2_day2_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line2_day2_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line2_day2_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line2_day2_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line2_day3_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line2_day3_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line2_day3_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line2_day3_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line2_day4_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line2_day4_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line2_day4_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line2_day4_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line2_day5_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line2_day5_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line2_day5_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line2_day5_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line2_day6_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line2_day6_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line2_day6_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line2_day6_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line2_day7_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line2_day7_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line2_day7_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line2_day7_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            // 3週目
            case 14:
                // Third row: cell indexes 14 to 20 map to line3_day1 to line3_day7.
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line3_day1_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line3_day1_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line3_day1_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line3_day1_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line3_day2_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line3_day2_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line3_day2_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line3_day2_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line3_day3_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line3_day3_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line3_day3_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line3_day3_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line3_day4_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line3_day4_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line3_day4_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line3_day4_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line3_day5_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line3_day5_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line3_day5_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line3_day5_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line3_day6_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line3_day6_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line3_day6_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line3_day6_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line3_day7_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line3_day7_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line3_day7_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line3_day7_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            // 4週目
            case 21:
                // Fourth row: cell indexes 21 to 27 map to line4_day1 to line4_day7.
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line4_day1_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line4_day1_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line4_day1_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line4_day1_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 22:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line4_day2_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line4_day2_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line4_day2_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line4_day2_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line4_day3_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line4_day3_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line4_day3_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line4_day3_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line4_day4_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line4_day4_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line4_day4_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line4_day4_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line4_day5_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line4_day5_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line4_day5_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line4_day5_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 26:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line4_day6_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line4_day6_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line4_day6_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line4_day6_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line4_day7_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line4_day7_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line4_day7_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line4_day7_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            // 5週目
            case 28:
                // Fifth row: cell indexes 28 to 34 map to line5_day1 to line5_day7.
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line5_day1_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line5_day1_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line5_day1_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line5_day1_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 29:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line5_day2_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line5_day2_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line5_day2_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line5_day2_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line5_day3_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line5_day3_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line5_day3_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line5_day3_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line5_day4_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line5_day4_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line5_day4_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line5_day4_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line5_day5_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line5_day5_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line5_day5_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line5_day5_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 33:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line5_day6_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line5_day6_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line5_day6_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line5_day6_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 34:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line5_day7_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line5_day7_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line5_day7_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line5_day7_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            // 6週目
            case 35:
                // Sixth row: only cells 35 to 37 are mapped, matching the other two index lookups,
                // so no corner of line6_day4 or later can be reached through this method.
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line6_day1_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line6_day1_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line6_day1_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line6_day1_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 36:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line6_day2_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line6_day2_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line6_day2_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line6_day2_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            case 37:
                switch (index) {
                    case 0:
                        dayBaseViewId = R.id.widget_month_week_line6_day3_left_top;
                        break;
                    case 1:
                        dayBaseViewId = R.id.widget_month_week_line6_day3_right_top;
                        break;
                    case 2:
                        dayBaseViewId = R.id.widget_month_week_line6_day3_left_bottom;
                        break;
                    case 3:
                        dayBaseViewId = R.id.widget_month_week_line6_day3_right_bottom;
                        break;
                    default:
                        break;
                }
                break;
            // A cell index below 0 or above 37 skips every inner switch and returns -1 whatever
            // the corner index is.
            default:
                break;
        }
        // Example: (37, 0) gives line6_day3_left_top, while (38, 0) and (0, 4) both give -1.
        return dayBaseViewId;
    }

    /**
     * 日付丸背景に対応するView(widget_month_week_line[週番号]_day[日番号]_baseのID)を返す
     */
    public static int getDayBaseViewId(int index) {
        // Same -1 not-found result as the other index lookups; callers must check for it.
        int dayBaseViewId = -1;
        // Uses the same index layout as getDayLabelViewId, so one cell index addresses a cell's
        // label, base and corner views together. The row is index / 7 + 1 and the day is index % 7
        // + 1. Example: index 29 is 29 / 7 = 4 remainder 1, so line5_day2_base.
        switch (index) {
            // First row, indexes 0 to 6.
            case 0:
                dayBaseViewId = R.id.widget_month_week_line1_day1_base;
                // As in the label lookup, each break prevents fall-through into the next cell's
                // assignment.
                break;
            case 1:
                dayBaseViewId = R.id.widget_month_week_line1_day2_base;
                break;
            case 2:
                dayBaseViewId = R.id.widget_month_week_line1_day3_base;
                break;
            case 3:
                dayBaseViewId = R.id.widget_month_week_line1_day4_base;
                break;
            case 4:
                dayBaseViewId = R.id.widget_month_week_line1_day5_base;
                break;
            case 5:
                dayBaseViewId = R.id.widget_month_week_line1_day6_base;
                break;
            case 6:
                dayBaseViewId = R.id.widget_month_week_line1_day7_base;
                break;

            // Second row, indexes 7 to 13.
            case 7:
                dayBaseViewId = R.id.widget_month_week_line2_day1_base;
                break;
            case 8:
                dayBaseViewId = R.id.widget_month_week_line2_day2_base;
                break;
            case 9:
                dayBaseViewId = R.id.widget_month_week_line2_day3_base;
                break;
            case 10:
                dayBaseViewId = R.id.widget_month_week_line2_day4_base;
                break;
            case 11:
                dayBaseViewId = R.id.widget_month_week_line2_day5_base;
                break;
            case 12:
                dayBaseViewId = R.id.widget_month_week_line2_day6_base;
                break;
            case 13:
                dayBaseViewId = R.id.widget_month_week_line2_day7_base;
                break;

            // Third row, indexes 14 to 20.
            case 14:
                dayBaseViewId = R.id.widget_month_week_line3_day1_base;
                break;
            case 15:
                dayBaseViewId = R.id.widget_month_week_line3_day2_base;
                break;
            case 16:
                dayBaseViewId = R.id.widget_month_week_line3_day3_base;
                break;
            case 17:
                dayBaseViewId = R.id.widget_month_week_line3_day4_base;
                break;
            case 18:
                dayBaseViewId = R.id.widget_month_week_line3_day5_base;
                break;
            case 19:
                dayBaseViewId = R.id.widget_month_week_line3_day6_base;
                break;
            case 20:
                dayBaseViewId = R.id.widget_month_week_line3_day7_base;
                break;

            // Fourth row, indexes 21 to 27.
            case 21:
                dayBaseViewId = R.id.widget_month_week_line4_day1_base;
                break;
            case 22:
                dayBaseViewId = R.id.widget_month_week_line4_day2_base;
                break;
            case 23:
                dayBaseViewId = R.id.widget_month_week_line4_day3_base;
                break;
            case 24:
                dayBaseViewId = R.id.widget_month_week_line4_day4_base;
                break;
            case 25:
                dayBaseViewId = R.id.widget_month_week_line4_day5_base;
                break;
            case 26:
                dayBaseViewId = R.id.widget_month_week_line4_day6_base;
                break;
            case 27:
                dayBaseViewId = R.id.widget_month_week_line4_day7_base;
                break;

            // Fifth row, indexes 28 to 34.
            case 28:
                dayBaseViewId = R.id.widget_month_week_line5_day1_base;
                break;
            case 29:
                dayBaseViewId = R.id.widget_month_week_line5_day2_base;
                break;
            case 30:
                dayBaseViewId = R.id.widget_month_week_line5_day3_base;
                break;
            case 31:
                dayBaseViewId = R.id.widget_month_week_line5_day4_base;
                break;
            case 32:
                dayBaseViewId = R.id.widget_month_week_line5_day5_base;
                break;
            case 33:
                dayBaseViewId = R.id.widget_month_week_line5_day6_base;
                break;
            case 34:
                dayBaseViewId = R.id.widget_month_week_line5_day7_base;
                break;

            // The sixth row stops at index 37, as in the label and corner lookups. The three
            // mappings must be kept in step when cells are added, or one index would resolve to a
            // real view in one method and to -1 in another.
            case 35:
                dayBaseViewId = R.id.widget_month_week_line6_day1_base;
                break;
            case 36:
                dayBaseViewId = R.id.widget_month_week_line6_day2_base;
                break;
            case 37:
                dayBaseViewId = R.id.widget_month_week_line6_day3_base;
                break;
            // Any other index, negative or 38 and up, leaves -1.
            default:
                break;
        }
        // Example: index 0 returns line1_day1_base and index 37 returns line6_day3_base.
        return dayBaseViewId;
    }

}
