/*
 * Fills unset display flags in preferences on a background thread: the global holiday/event flag
 * and one flag per holiday and per event listed in string-array resources. Each flag still at 0
 * becomes 1 when the first task argument is 0 and 2 otherwise, so values already set are kept and
 * repeated runs change nothing.
 */
package com.privinex.calendar.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.privinex.calendar.R;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.StampEventSettings;
import com.privinex.calendar.util.StampHolidaySettings;
import com.smrtbeat.SmartBeat;

public class DisplayFlagInitTask extends AsyncTask<Integer, Void, Void> {

    private Context context;

    @Override
    protected Void doInBackground(Integer... isRedSeasonApp) {
        return initDisplayFlags(isRedSeasonApp);
    }

    public DisplayFlagInitTask(Context context) {
        this.context = context;
    }

    /**
     * Expects at least one argument; with none, reading index 0 throws and the catch below logs it
     * and ends the method.
     */
    protected Void initDisplayFlags(Integer... isRedSeasonApp) {
        try {
            AppPrefs prefs = new AppPrefs(context);
            int flag = prefs.getInt("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 0);
            if (flag == 0) {
                if (isRedSeasonApp[0] == 0) {
                    prefs.putInt2("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 1);
                } else {
                    prefs.putInt2("PREF_KEY_HOLIDAY_EVENT_DISPLAY_FLG", 2);
                }
            }
            StampHolidaySettings holidaySettings = new StampHolidaySettings(context);
            String[] holidays = context.getResources().getStringArray(R.array.holidays);
            for (String holiday : holidays) {
                // Each resource entry is comma-separated with the key in its second field; the
                // limit of 3 leaves any further commas in the third part. An entry without a comma
                // throws, which stops the remaining entries but keeps flags already saved.
                String[] split = holiday.split(",", 3);
                String key = split[1];
                int holidayFlag = holidaySettings.getInt(key, 0);
                if (holidayFlag == 0) {
                    if (isRedSeasonApp[0] == 0) {
                        holidaySettings.saveInt(key, 1);
                    } else {
                        holidaySettings.saveInt(key, 2);
                    }
                }
            }

            StampEventSettings eventSettings = new StampEventSettings(context);
            String[] events = context.getResources().getStringArray(R.array.events);
            for (String e : events) {
                String[] split = e.split(",", 3);
                String key = split[1];
                int eventFlag = eventSettings.getInt(key, 0);
                if (eventFlag == 0) {
                    if (isRedSeasonApp[0] == 0) {
                        eventSettings.saveInt(key, 1);
                    } else {
                        eventSettings.saveInt(key, 2);
                    }
                }
            }

        } catch (Exception e) {
            SmartBeat.logHandledException(context, e);
        }
        return null;
    }

}
