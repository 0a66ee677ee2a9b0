/*
 * Decides whether the holiday or event stamp for a date is drawn, using the date's name from
 * Settings2. A stamp shows only when the name is non-empty, the global flag
 * PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG is 1, the name is not 国民の休日, and that name's own setting is
 * 1. isHolidayStampShown checks holiday names against StampHolidaySettings, and
 * isHolidayStampShownByCode checks event names against StampEventSettings.
 */
package com.privinex.calendar.stamp;

import android.content.Context;

import com.privinex.calendar.Settings2;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.StampEventSettings;
import com.privinex.calendar.util.StampHolidaySettings;

import java.util.Calendar;

/**
 * 祝日・イベントのスタンプを表示するかどうかの判定。
 */
public class StampHolidays {

    public static boolean isHolidayStampShown(Context context, Calendar calendar, Settings2 stmSettings,
                                              StampHolidaySettings stamphdSettings, StampEventSettings stampEventSettings) {
        boolean result = false;

        String stampName = stmSettings.getHolidayName(calendar);
        if (!"".equals(stampName)) {
            //表示フラグを取得
            int genSettings = getHolidayEventDisplayFlag(context);

            if (genSettings == 1) {
                //国民の休日を除く
                if (!"国民の休日".equals(stampName)) {
                    // A name with no stored setting reads as 2, which hides its stamp.
                    int disp = stamphdSettings.getInt(stampName, 2);
                    if (disp == 1) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    public static boolean isHolidayStampShownByCode(Context context, Calendar calendar, Settings2 stmSettings,
                                                    StampHolidaySettings stamphdSettings, StampEventSettings stampEventSettings) {
        boolean result = false;
        String stampName = "";
        stampName = stmSettings.getEventName(calendar);
        if (!"".equals(stampName)) {
            //表示フラグを取得
            int genSettings = getHolidayEventDisplayFlag(context);
            if (genSettings == 1) {
                //国民の休日を除く
                if (!"国民の休日".equals(stampName)) {
                    // Same default as the holiday check: an event with no stored setting reads as
                    // 2 and stays hidden.
                    int disp = stampEventSettings.getInt(stampName, 2);
                    if (disp == 1) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public static int getHolidayEventDisplayFlag(Context context) {
        AppPrefs pref = new AppPrefs(context);
        // Defaults to 0, so both checks report false until the flag is set to 1.
        return pref.getInt("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 0);
    }

}
