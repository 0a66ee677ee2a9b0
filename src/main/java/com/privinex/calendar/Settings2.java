/*
 * Keeps user settings in memory, backed by a settings table of name/value rows in
 * CalendarDatabase. load creates an instance from defaults and copies each recognized row over its
 * field; setters write the row first and then the field, and the matching getters return the
 * field. A few values, such as the alarm default and sound switches, the password, the initialized
 * flag and the weekday display type, are read from the table on each call instead. Holiday and
 * event names come from string-array resources, parsed lazily into maps keyed by midnight dates,
 * and isHoliday joins them with the per-weekday holiday flags.
 */
package com.privinex.calendar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteMisuseException;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Settings2 {
    /**
     * Used by the methods that take no context parameter: isHoliday, the holiday and event name
     * getters, the sync and birthday setters, and the header color methods.
     */
    private final Context context;
    /**
     * Theme 7 is the default; isKisekaeUsed and the header color methods test for it, and
     * markInitialized resets to it on the first run.
     */
    private int theme = 7;
    /**
     * Starts from the static defaultDisplayType (STAMP) and is replaced by load when an
     * initialDisplayType row exists.
     */
    private DisplayType displayType = defaultDisplayType;
    /**
     * Indexed by weekday minus Calendar.SUNDAY, so index 0 is Sunday and index 6 is Saturday; the
     * constructor fills it from defaultWeekdayHolidays.
     */
    private final boolean[] weekdayHolidays = new boolean[defaultWeekdayHolidays.length];
    /**
     * Calendar.SUNDAY until a startWeekday row is loaded or setStartWeekday runs.
     */
    private int startWeekday = Calendar.SUNDAY;
    private int externalSourceType = 0;
    private boolean externalIconIsShown = false;
    /**
     * Alarm lead time, DateUtil.minutesToMillis(5L) until a stored alarmMilliseconds row replaces
     * it.
     */
    private long alarmMilliseconds = DateUtil.minutesToMillis(5L);
    /**
     * The system default notification sound URI, kept as a string so it is stored and loaded like
     * any other row.
     */
    private String alarmUri = RingtoneManager.getDefaultUri(RingtoneManager
            .TYPE_NOTIFICATION).toString();
    private boolean stampHowToWasShown = false;
    private boolean alarmHowToWasShown = false;
    private long alarmHowToShowTime = 0;
    private boolean widgetHowToWasShown = false;
    private int reminderType = 0;
    /**
     * These four maps stay null until their load method runs. The holiday maps come from
     * R.array.holidays and the event maps from R.array.events; the stamp variants keep the third
     * field of each entry, the others the second.
     */
    private Map<Date, String> holidayNames = null;
    private Map<Date, String> eventNames = null;
    private Map<Date, String> stampHolidayNames = null;
    private Map<Date, String> stampEventNames = null;
    private int initialCalendarType = 0;
    private int initialVersionCode = 0;
    private boolean photoHowToWasShown = false;
    private long photoHowToShowTime = 0;
    private long secretStampShowId = -1;
    private long secretStampNewShowFinishId = 0;
    private long secretStampInitialUnixTime = 0;
    private long secretStampElapseUnixTime = 0;
    private long secretStampShowNewestVerUnixTime = 0;
    private boolean syncGoogleCalendar = false;
    private long birthdayFacebookLastSyncUnixTime = 0;
    private boolean birthdayFacebookSynced = false;
    private String birthdayFacebookAccessToken = "";
    private long birthdayFacebookExpirationUnix = 0;
    private boolean agreementDialogShown = false;
    private boolean alarmD1WasShown = false;
    private boolean alarmD3WasShown = false;
    private boolean alarmD5WasShown = false;
    private boolean alarmD7WasShown = false;

    private static final DisplayType defaultDisplayType = DisplayType.STAMP;

    /**
     * Same index scheme as weekdayHolidays: only Sunday and Saturday are on.
     */
    private static final boolean[] defaultWeekdayHolidays = {
        true, // sunday
        false,
        false,
        false,
        false,
        false,
        true // saturday
    };
    
    /**
     * Fixed endpoint constants that need no loaded instance; getServerHost returns the host of
     * getServerUrl without its scheme.
     */
    public static String getServerUrl() {
        return "http://backend.example";
    }
    
    public static String getServerHost() {
        return "backend.example";
    }
    
    public static String getCdnUrl() {
        return "http://static.backend.example";
    }

    /**
     * Copies the defaults into this instance's own array, so setWeekdayHoliday never changes the
     * shared static defaults.
     */
    private Settings2(Context context) {
        this.context = context;
        System.arraycopy(defaultWeekdayHolidays, 0, weekdayHolidays, 0,
                defaultWeekdayHolidays.length);
    }

    /**
     * Parses R.array.holidays into holidayNames, keyed by the entry's date at local midnight,
     * since SimpleDateFormat uses the default time zone, with the second field as the value. Each
     * entry needs three comma-separated fields: split with limit 3 keeps later commas in the
     * third, so "d,a,b,c" gives d, a and "b,c", while "d,a" gives two parts and throws. A non-null
     * map means the work is done, so it runs once.
     */
    private void loadHolidayMap(Context context) {
        if (holidayNames == null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
            // The map is assigned before the loop, so if an entry throws, the entries parsed
            // before it stay and later calls do not reload.
            holidayNames = new HashMap<Date, String>();
            for (String holiday : context.getResources().getStringArray(R.array.holidays)) {
                String[] holidayArray = holiday.split(",", 3);
                if (holidayArray.length != 3) {
                    throw new IllegalStateException("Invalid holiday value: " + holiday);
                }

                Date date;
                try {
                    date = dateFormat.parse(holidayArray[0]);
                } catch (ParseException e) {
                    throw new IllegalStateException("Invalid holiday value: " + holiday);
                }

                // A date that appears twice keeps the later entry's name, because put replaces.
                holidayNames.put(date, holidayArray[1]);
            }
        }
    }
    
    /**
     * Same parsing and rules as loadHolidayMap, applied to R.array.events and keeping the second
     * field.
     */
    private void loadEventMap(Context context) {
        if (eventNames == null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
            eventNames = new HashMap<Date, String>();
            for (String event : context.getResources().getStringArray(R.array.events)) {
                String[] eventArray = event.split(",", 3);
                if (eventArray.length != 3) {
                    throw new IllegalStateException("Invalid stamp event value: " + event);
                }

                Date date;
                try {
                    date = dateFormat.parse(eventArray[0]);
                } catch (ParseException e) {
                    throw new IllegalStateException("Invalid event value: " + event);
                }

                eventNames.put(date, eventArray[1]);
            }
        }
    }
    
    /**
     * Reads the same R.array.holidays as loadHolidayMap but keeps the third field instead of the
     * second.
     */
    private void loadStampHolidayMap(Context context) {
        if (stampHolidayNames == null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
            stampHolidayNames = new HashMap<Date, String>();
            for (String holiday : context.getResources().getStringArray(R.array.holidays)) {
                String[] holidayArray = holiday.split(",", 3);
                if (holidayArray.length != 3) {
                    throw new IllegalStateException("Invalid stamp holiday value: " + holiday);
                }

                Date date;
                try {
                    date = dateFormat.parse(holidayArray[0]);
                } catch (ParseException e) {
                    throw new IllegalStateException("Invalid holiday value: " + holiday);
                }

                stampHolidayNames.put(date, holidayArray[2]);
            }
        }
    }
    
    /**
     * Reads R.array.events like loadEventMap but keeps the third field.
     */
    private void loadStampEventMap(Context context) {
        if (stampEventNames == null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
            stampEventNames = new HashMap<Date, String>();
            for (String event : context.getResources().getStringArray(R.array.events)) {
                String[] eventArray = event.split(",", 3);
                if (eventArray.length != 3) {
                    throw new IllegalStateException("Invalid stamp event value: " + event);
                }

                Date date;
                try {
                    date = dateFormat.parse(eventArray[0]);
                } catch (ParseException e) {
                    throw new IllegalStateException("Invalid event value: " + event);
                }

                stampEventNames.put(date, eventArray[2]);
            }
        }
    }
    
    /**
     * Looks up one row by name through a bound parameter and returns the first match's value, or
     * defVal when no row exists. The finally block closes the cursor even after a return.
     */
    public static String getSettingString(Context context, String name, String defVal) {
        Cursor cursor = CalendarDatabase.getInstance(context).getDatabase().rawQuery(
                "select name, value from settings where name = ?",
                new String[]{name});
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            } else {
                return defVal;
            }
        } finally {
            cursor.close();
        }
    }
    
    /**
     * Reads the value as an int and treats only 1 as true, matching the 1 or 0 that
     * putSettingBoolean stores, so any other stored number reads as false.
     */
    public static boolean getSettingBoolean(Context context, String name, boolean defVal) {
        Cursor cursor = CalendarDatabase.getInstance(context).getDatabase().rawQuery(
                "select name, value from settings where name = ?",
                new String[]{name});
        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("value")) == 1;
            } else {
                return defVal;
            }
        } finally {
            cursor.close();
        }
    }
    
    /**
     * A missing row gives defVal; otherwise the value is read as a long, such as the seconds that
     * markInitialized stores.
     */
    public static long getSettingLong(Context context, String name, long defVal) {
        Cursor cursor = CalendarDatabase.getInstance(context).getDatabase().rawQuery(
                "select name, value from settings where name = ?",
                new String[]{name});
        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("value"));
            } else {
                return defVal;
            }
        } finally {
            cursor.close();
        }
    }
    
    /**
     * Writes one row with insert or replace, with name and value bound as arguments. A disk I/O
     * error is printed and swallowed, so a setter that calls this still updates its field and the
     * change lives only in memory until the next load. Any other exception reaches the caller
     * before the setter's field assignment.
     */
    public static void putSetting(Context context, String name, Object value) {
        try{
            CalendarDatabase.getInstance(context).getDatabase().execSQL(
                "insert or replace into settings(name, value) values(?, ?)",
                new Object[]{name, value});
        }catch (SQLiteDiskIOException e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Stores 1 or 0, the form that getSettingBoolean and load compare against 1.
     */
    public static void putSettingBoolean(Context context, String name, boolean value) {
        putSetting(context, name, value ? 1 : 0);
    }
    
    public int getTheme() {
        return theme;
    }

    /**
     * Pattern shared by the setters below: write the row, then the field, which the getter returns
     * until the next load.
     */
    public void setTheme(Context context, int theme) {
        putSetting(context, "theme", theme);
        this.theme = theme;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    /**
     * Persists the ordinal under the key initialDisplayType; load maps it back through
     * DisplayType.values(), so reordering the enum constants changes what stored rows mean.
     */
    public void setDisplayType(Context context, DisplayType initialDisplayType) {
        putSetting(context, "initialDisplayType", initialDisplayType.ordinal());
        this.displayType = initialDisplayType;
    }

    public int getInitialCalendarType() {
        return initialCalendarType;
    }

    public void setInitialCalendarType(Context context, int initialCalendarType) {
        putSetting(context, "initialCalendarType", initialCalendarType);
        this.initialCalendarType = initialCalendarType;
    }
    
    public boolean isSyncGoogleCalendar() {
        return syncGoogleCalendar;
    }
    
    /**
     * Writes through the stored context rather than a parameter, as the birthday setters do.
     */
    public void setSyncGoogleCalendar(boolean value) {
        putSettingBoolean(context, "syncGoogleCalendar", value);
        this.syncGoogleCalendar = value;
    }
    
    /**
     * Fills holidayNames and stampHolidayNames; each loader returns early once its map exists, so
     * repeated calls only cost null checks.
     */
    public void loadHolidayData(Context context) {
        loadHolidayMap(context);
        loadStampHolidayMap(context);
    }
    
    /**
     * Fills eventNames and stampEventNames, each at most once.
     */
    public void loadEventData(Context context) {
        loadEventMap(context);
        loadStampEventMap(context);
    }

    /**
     * 
     * @param dayOfWeek
     *            Calendar.SUNDAY, ..., Calendar.SATURDAY
     */
    public boolean isWeekdayHoliday(int dayOfWeek) {
        // Maps Calendar.SUNDAY (1) to index 0 and Calendar.SATURDAY (7) to index 6; a value
        // outside 1 to 7 throws ArrayIndexOutOfBoundsException.
        return weekdayHolidays[dayOfWeek - Calendar.SUNDAY];
    }

    /**
     * True when the weekday's flag is set or the date is a key of holidayNames. Because both
     * holiday maps are loaded here, getStampHolidayName can be used after this call.
     */
    public boolean isHoliday(Calendar day) {
    	loadHolidayMap(context);
        loadStampHolidayMap(context);
        
        // Clears hour, minute, second and millisecond in the default time zone, so the map key
        // matches any time of day.
        Calendar clearedDay = Calendar.getInstance();
        clearedDay.setTime(day.getTime());
        clearedDay.set(Calendar.HOUR_OF_DAY, 0);
        clearedDay.set(Calendar.MINUTE, 0);
        clearedDay.set(Calendar.SECOND, 0);
        clearedDay.set(Calendar.MILLISECOND, 0);

        // The weekday comes from the original day; only the map lookup needs the cleared copy. For
        // example, a day at 15:30 clears to 00:00 of the same date, which equals the key parsed
        // from that date's entry.
        return isWeekdayHoliday(day.get(Calendar.DAY_OF_WEEK))
                || holidayNames.containsKey(clearedDay.getTime());
    }
    
    /**
     * Loads both holiday maps on first use and returns "" for a date with no entry. The lookup
     * uses day.getTime() as given, so a match needs a day already at local midnight, like the
     * cleared copy in isHoliday.
     */
    public String getHolidayName(Calendar day) {
        if (holidayNames == null) {
            loadHolidayData(context);
        }
        if (!holidayNames.containsKey(day.getTime())) {
            return "";
        } else {
            return holidayNames.get(day.getTime());
        }
    }
    
    
    /**
     * Same rules as getHolidayName, over eventNames, loading both event maps on first use.
     */
    public String getEventName(Calendar day) {
        if (eventNames == null) {
            loadEventData(context);
        }
        if (!eventNames.containsKey(day.getTime())) {
            return "";
        } else {
            return eventNames.get(day.getTime());
        }
    }
    
    /**
     * Does not load its map, so stampHolidayNames must already be filled by loadHolidayData,
     * isHoliday or getHolidayName. A date with no entry gives "", and the midnight rule of
     * getHolidayName applies.
     */
    public String getStampHolidayName(Calendar day) {
        if (!stampHolidayNames.containsKey(day.getTime())) {
            return "";
        } else {
            return stampHolidayNames.get(day.getTime());
        }
    }

    /**
     * Requires stampEventNames to be filled first by loadEventData or getEventName.
     */
    public String getStampEventName(Calendar day) {
        if (!stampEventNames.containsKey(day.getTime())) {
            return "";
        } else {
            return stampEventNames.get(day.getTime());
        }
    }

    /**
     * 
     * @param weekday
     *            Calendar.SUNDAY, ..., Calendar.SATURDAY
     */
    public void setWeekdayHoliday(Context context, int weekday, boolean isHoliday) {
        // The key is "weekdayHoliday-" plus the Calendar constant: Calendar.MONDAY (2) gives
        // weekdayHoliday-2, which load maps back to index 1 through i + 1.
        putSettingBoolean(context, "weekdayHoliday-" + weekday, isHoliday);
        weekdayHolidays[weekday - Calendar.SUNDAY] = isHoliday;
    }

    public void toggleWeekdayHoliday(Context context, int weekday) {
        // Flips the in-memory flag and persists the result through setWeekdayHoliday.
        setWeekdayHoliday(context, weekday, !weekdayHolidays[weekday - Calendar.SUNDAY]);
    }

    /**
     * Has no cached field and reads the table on every call, giving 0 when unset; it is stored
     * from an int and read back as a long.
     */
    public long getWeekdayDispType(Context context) {
    	return getSettingLong(context, "weekdayDispType", 0);
    }

    public void setWeekdayDispType(Context context, int weekdayDispType) {
    	putSetting(context, "weekdayDispType", weekdayDispType);
    }

    public int getStartWeekday() {
        return startWeekday;
    }

    public void setStartWeekday(Context context, int startWeekday) {
        putSetting(context, "startWeekday", startWeekday);
        this.startWeekday = startWeekday;
    }

    public int getExternalSourceType() {
        return externalSourceType;
    }

    public void setExternalSourceType(Context context, int externalSourceType) {
        putSetting(context, "externalSourceType", externalSourceType);
        this.externalSourceType = externalSourceType;
    }
    
    public boolean isExternalIconShown() {
        return externalIconIsShown;
    }

    public void setExternalIconShown(Context context, boolean isShown) {
        putSettingBoolean(context, "externalIconIsShown", isShown);
        this.externalIconIsShown = isShown;
    }

    public int getReminderType() {
        return reminderType;
    }

    public void setReminderType(Context context, int reminderType) {
        putSetting(context, "reminderType", reminderType);
        this.reminderType = reminderType;
    }
    
    /**
     * A missing row counts as on because the default is "on", and only the exact string "on"
     * counts as on. Any exception while reading is logged through FlurryWrapper and gives false.
     */
    public boolean isAlarmDefaultOn(Context context) {
        boolean isAlarmDefaultOn = false;
        try {
            isAlarmDefaultOn = "on".equals(getSettingString(context, "alarmdefault", "on"));
        } catch (Exception e) {
            FlurryWrapper.logError("Settings", "isAlarmDefaultOn", e);
            e.printStackTrace();
        }
        return isAlarmDefaultOn;
    }

    /**
     * Stores the string as given; anything other than "on" reads back as off.
     */
    public void setAlarmDefault(Context context, String onOff) {
        putSetting(context, "alarmdefault", onOff);
    }

    /**
     * Same rules as isAlarmDefaultOn, for the alarmsound row.
     */
    public boolean isAlarmSoundOn(Context context) {
        boolean isAlarmSoundOn = false;
        try {
            isAlarmSoundOn = "on".equals(getSettingString(context, "alarmsound", "on"));
        } catch (Exception e) {
            FlurryWrapper.logError("Settings", "isAlarmSoundOn", e);
            e.printStackTrace();
        }
        return isAlarmSoundOn;
    }
    
    public void setAlarmSound(Context context, String onOff) {
        putSetting(context, "alarmsound", onOff);
    }

    public long getAlarmMilliseconds() {
        return alarmMilliseconds;
    }

    public void setAlarmMilliseconds(Context context, long alarmMilliseconds) {
        putSetting(context, "alarmMilliseconds", alarmMilliseconds);
        this.alarmMilliseconds = alarmMilliseconds;
    }

    public String getAlarmUri() {
        return alarmUri;
    }

    public void setAlarmUri(Context context, String alarmUri) {
        putSetting(context, "alarmUri", alarmUri);
        this.alarmUri = alarmUri;
    }
    
    /**
     * Same rules as isAlarmDefaultOn, for the passcheck row: a missing row means on and a failed
     * read means off.
     */
    public boolean isUsePassword(Context context) {
        boolean isUsePassword = false;
        try {
            isUsePassword = "on".equals(getSettingString(context, "passcheck", "on"));
        } catch(Exception e) {
            FlurryWrapper.logError("Settings", "usePassword", e);
            e.printStackTrace();
        }
        return isUsePassword;
    }
    
    public void setUsePassword(Context context, String onOff) {
        putSetting(context, "passcheck", onOff);
    }
    
    /**
     * Null when no password row exists or when the read throws; the exception is logged and not
     * rethrown.
     */
    public String getPassword(Context context) {
        String password = null;
        try {
            password = getSettingString(context, "password", null);
        } catch(Exception e) {
            FlurryWrapper.logError("Settings", "getPassword", e);
            e.printStackTrace();
        }
        return password;
    }
    
    public void setPassword(Context context, String password) {
        putSetting(context, "password", password);
    }
    
    /**
     * Writes through the stored context; isBirthdayUsed reads this field.
     */
    public void setBirthdayFacebookLastSyncUnixTime(long birthdayFacebookLastSyncUnixTime) {
        putSetting(context, "birthdayFacebookLastSyncUnixTime", birthdayFacebookLastSyncUnixTime);
        this.birthdayFacebookLastSyncUnixTime = birthdayFacebookLastSyncUnixTime;
    }
    
    public long getBirthdayFacebookLastSyncUnixTime() {
        return this.birthdayFacebookLastSyncUnixTime;
    }
    
    public void setBirthdayFacebookAccessToken(String birthdayFacebookAccessToken) {
        putSetting(context, "birthdayFacebookAccessToken", birthdayFacebookAccessToken);
        this.birthdayFacebookAccessToken = birthdayFacebookAccessToken;
    }
    
    public String getBirthdayFacebookAccessToken() {
        return this.birthdayFacebookAccessToken;
    }
    
    /**
     * True while a Facebook birthday sync time is stored; clearing the birthdays stores 0.
     */
    public boolean isBirthdayUsed() {
        return birthdayFacebookLastSyncUnixTime != 0;
    }

    /**
     * True when a theme other than the default 7 is chosen.
     */
    public boolean isKisekaeUsed() {
        return theme != 7;
    }

    public void setBirthdayFacebookExpirationUnix(long birthdayFacebookExpirationUnix) {
        putSetting(context, "birthdayFacebookExpirationUnix", birthdayFacebookExpirationUnix);
        this.birthdayFacebookExpirationUnix = birthdayFacebookExpirationUnix;
    }

    public boolean isStampHowToWasShown() {
        return stampHowToWasShown;
    }

    /**
     * One-way flag: nothing here sets it back to false, so once written the row stays 1.
     */
    public void markStampHowToWasShown(Context context) {
        putSettingBoolean(context, "stampHowToWasShown", true);
        stampHowToWasShown = true;
    }
    
    public boolean isAlarmD1WasShown(){
        return alarmD1WasShown;
    }
    
    /**
     * The D1, D3, D5 and D7 markers all follow this one-way pattern and differ only in key and log
     * line.
     */
    public void markAlarmD1WasShown(Context context){
        putSettingBoolean(context, "alarmD1WasShown", true);
        alarmD1WasShown = true;
        Log.d("setAlarmD1WasShown", "settings.setAlarmD1WasShown(context)");
    }
    
    public boolean isAlarmD3WasShown(){
        return alarmD3WasShown;
    }
    
    public void markAlarmD3WasShown(Context context){
        putSettingBoolean(context, "alarmD3WasShown", true);
        alarmD3WasShown = true;
        Log.d("Settings", "setAlarmD3WasShown(context)");
    }
    
    public boolean isAlarmD5WasShown(){
        return alarmD5WasShown;
    }
    
    public void markAlarmD5WasShown(Context context){
        putSettingBoolean(context, "alarmD5WasShown", true);
        alarmD5WasShown = true;
        Log.d("Settings", "setAlarmD5WasShown(context)");
    }
    
    public boolean isAlarmD7WasShown(){
        return alarmD7WasShown;
    }
    
    public void markAlarmD7WasShown(Context context){
        putSettingBoolean(context, "alarmD7WasShown", true);
        alarmD7WasShown = true;
        Log.d("Settings", "setAlarmD7WasShown(context)");
    }

    public boolean isPhotoHowToWasShown() {
        return photoHowToWasShown;
    }

    public void markPhotoHowToWasShown(Context context) {
        putSettingBoolean(context, "photoHowToWasShown", true);
        photoHowToWasShown = true;
    }

    public void setPhotoHowToShowTime(Context context, long photoHowToShowTime) {
        // Writes the table, then the field read by getPhotoHowToShowTime.
        putSetting(context, "photoHowToShowTime", photoHowToShowTime);
        this.photoHowToShowTime = photoHowToShowTime;
    }

    public long getPhotoHowToShowTime() {
        return photoHowToShowTime;
    }


    public boolean isWidgetHowToWasShown() {
        return widgetHowToWasShown;
    }

    public void markWidgetHowToWasShown(Context context) {
        putSettingBoolean(context, "widgetHowToWasShown", true);
        widgetHowToWasShown = true;
    }

    /**
     * Looks up the package only while the in-memory code is 0, meaning none was stored, so a
     * recorded version code is kept on later calls. If the package is not found, the error is
     * logged and nothing is stored.
     */
    public void saveInitialVersionCode(Context context) {
        if (getInitialVersionCode() == 0) {
            try {
                setInitialVersionCode(context, context.getApplicationContext().getPackageManager()
                        .getPackageInfo(context.getApplicationContext().getPackageName(), 1).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                FlurryWrapper.logError("Settings", "setInitialVersionCode", e);
                e.printStackTrace();
            }
        }
    }

    private void setInitialVersionCode(Context context, int version) {
        Settings2.putSetting(context, "initialVersionCode", version);
        initialVersionCode = version;
    }

    public int getInitialVersionCode() {
        return initialVersionCode;
    }

    /**
     * Reads the table each time; no field caches this flag.
     */
    public boolean isInitialized(Context context) {
        return getSettingBoolean(context, "initialized", false);
    }

    public long getInitializedDate(Context context) {
        return getSettingLong(context, "initializedDate", 0);
    }

    /**
     * Sets initialized on every call, but only while initializedDate is 0, that is on the first
     * call, does it record the time and reset the theme to 7. The time is stored in seconds:
     * currentTimeMillis() / 1000 turns 5,123 ms into 5.
     */
    public void markInitialized(Context context) {
        putSettingBoolean(context, "initialized", true);
        long initialized = getInitializedDate(context);
        if (initialized == 0) {
            Settings2.putSetting(context, "initializedDate", System.currentTimeMillis() / 1000);
            setTheme(context, 7);
        }
    }
    
    /**
     * Opens the database, starts from constructor defaults and walks every settings row, copying
     * each recognized name into its field. An IllegalStateException or SQLiteMisuseException
     * during the walk is logged, and the instance is returned with the rows read so far. The same
     * exceptions raised while opening the database or starting the query give null, so callers
     * must handle null.
     */
    public static Settings2 load(Context context) {
        Settings2 settings = null;
        try {
            CalendarDatabase.initInstance(context);
            settings = new Settings2(context);
            Cursor cursor = CalendarDatabase.getInstance(context).getDatabase().rawQuery(
                    "select name, value from settings", new String[] {});
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    int valueIndex = cursor.getColumnIndex("value");
                    if ("theme".equals(name)) {
                        settings.theme = cursor.getInt(valueIndex);
                        
                    } else if ("initialDisplayType".equals(name)) {
                        // The stored ordinal indexes DisplayType.values(); for example, 1 gives
                        // DAY.
                        settings.displayType = DisplayType.values()[cursor.getInt(valueIndex)];
                        
                    } else if ("startWeekday".equals(name)) {
                        settings.startWeekday = cursor.getInt(valueIndex);
                        
                    } else if ("externalSourceType".equals(name)) {
                        settings.externalSourceType = cursor.getInt(valueIndex);
                        
                    } else if ("externalIconIsShown".equals(name)) {
                        settings.externalIconIsShown = cursor.getInt(valueIndex) == 1;
                        
                    } else if ("alarmMilliseconds".equals(name)) {
                        settings.alarmMilliseconds = cursor.getLong(valueIndex);
                        
                    } else if ("stampHowToWasShown".equals(name)) {
                        settings.stampHowToWasShown = cursor.getInt(valueIndex) == 1;
                        
                    } else if ("alarmHowToWasShown".equals(name)) {
                        settings.alarmHowToWasShown = cursor.getInt(valueIndex) == 1;
                        
                    } else if ("alarmHowToShowTime".equals(name)) {
                        settings.alarmHowToShowTime = cursor.getLong(valueIndex);
                        
                    } else if ("widgetHowToWasShown".equals(name)) {
                        settings.widgetHowToWasShown = cursor.getInt(valueIndex) == 1;
                        
                    } else if ("reminderType".equals(name)) {
                        settings.reminderType = cursor.getInt(valueIndex);
                        
                    } else if ("alarmUri".equals(name)) {
                        // A null stored value replaces the default notification URI with null.
                        settings.alarmUri = cursor.getString(valueIndex);
                        
                    } else if ("initialCalendarType".equals(name)) {
                        settings.initialCalendarType = cursor.getInt(valueIndex);
                        
                    } else if ("initialVersionCode".equals(name)) {
                        settings.initialVersionCode = cursor.getInt(valueIndex);
                        
                    } else if ("photoHowToWasShown".equals(name)) {
                        settings.photoHowToWasShown = cursor.getInt(valueIndex) == 1;
                        
                    } else if ("photoHowToShowTime".equals(name)) {
                        settings.photoHowToShowTime = cursor.getLong(valueIndex);
                        
                    } else if ("secretStampInitialUnixTime".equals(name)) {
                        settings.secretStampInitialUnixTime = cursor.getLong(valueIndex);
                        
                    } else if ("secretStampElapseUnixTime".equals(name)) {
                        settings.secretStampElapseUnixTime = cursor.getLong(valueIndex);
                        
                    } else if ("secretStampShowNewestVerUnixTime".equals(name)) {
                        settings.secretStampShowNewestVerUnixTime = cursor.getLong(valueIndex);
                        
                    } else if ("secretStampShowId".equals(name)) {
                        settings.secretStampShowId = cursor.getLong(valueIndex);
                        
                    } else if ("secretStampNewShowFinishId".equals(name)) {
                        settings.secretStampNewShowFinishId = cursor.getLong(valueIndex);
                        
                    } else if ("syncGoogleCalendar".equals(name)) {
                        settings.syncGoogleCalendar = (cursor.getInt(valueIndex) == 1);
                        
                    } else if ("birthdayFacebookLastSyncUnixTime".equals(name)) {
                        settings.birthdayFacebookLastSyncUnixTime = cursor.getLong(valueIndex);
                        
                    } else if ("birthdayFacebookSyncFlag".equals(name)) {
                        settings.birthdayFacebookSynced = (cursor.getInt(valueIndex) == 1);
                        
                    } else if ("birthdayFacebookAccessToken".equals(name)) {
                        settings.birthdayFacebookAccessToken = cursor.getString(valueIndex);
                        
                    } else if ("birthdayFacebookExpirationUnix".equals(name)){
                        settings.birthdayFacebookExpirationUnix = cursor.getLong(valueIndex);
                        
                    } else if ("agreementDialogShown".equals(name)) {
                        settings.agreementDialogShown = (cursor.getInt(valueIndex) == 1);
                        
                    } else if ("alarmD1WasShown".equals(name)) {
                        settings.alarmD1WasShown = (cursor.getInt(valueIndex) == 1);
                        
                    } else if ("alarmD3WasShown".equals(name)) {
                        settings.alarmD3WasShown = (cursor.getInt(valueIndex) == 1);
                        
                    } else if ("alarmD5WasShown".equals(name)) {
                        settings.alarmD5WasShown = (cursor.getInt(valueIndex) == 1);
                        
                    } else if ("alarmD7WasShown".equals(name)) {
                        settings.alarmD7WasShown = (cursor.getInt(valueIndex) == 1);
                        
                    } else {
                        // Fallback for per-weekday rows: the name weekdayHoliday-(i+1) sets index
                        // i, so weekdayHoliday-7 sets Saturday at index 6. A name that matches
                        // nothing leaves every flag unchanged.
                        for (int i = 0; i < settings.weekdayHolidays.length; i++) {
                            if (("weekdayHoliday-" + (i + 1)).equals(name)) {
                                settings.weekdayHolidays[i] = cursor.getInt(valueIndex) == 1;
                            }
                        }
                    }
                }
            } catch(IllegalStateException e){
                e.printStackTrace();
                FlurryWrapper.logError("Settings", "load", e);
            }catch (SQLiteMisuseException e) {
                e.printStackTrace();
                FlurryWrapper.logError("Settings", "load#SQLiteMisuseException", e);
			} finally {
                cursor.close();
            }
            // Reached also when the row walk ended early on a caught exception.
            return settings;
        }catch (IllegalStateException e) {
            e.printStackTrace();
            FlurryWrapper.logError("Settings", "load", e);
        }catch (SQLiteMisuseException e) {
            e.printStackTrace();
            FlurryWrapper.logError("Settings", "load#SQLiteMisuseException", e);
		}

        // Reached only after an exception caught outside the row walk.
        return null;
    }
    
    /**
     * Reads the agreement row again into the field, for a table changed since load.
     */
    public void refreshTermsAgreement(Context context) {
        this.agreementDialogShown = isAgreementDialogShown(context);
    }

    /**
     * Updates the field, but isAgreementDialogShown still reads the table, not this field.
     */
    public void markAgreementDialogShown(Context context) {
        putSettingBoolean(context, "agreementDialogShown", true);
        this.agreementDialogShown = true;
    }
    
    /**
     * Reads the row directly on each call, defaulting to false when it is absent.
     */
    public boolean isAgreementDialogShown(Context context) {
    	return getSettingBoolean(context, "agreementDialogShown", false);
	}
    
    /**
     * 表示テーマの設定によってヘッダーの色を反転させる
     */
	public void applyHeaderTextColor(TextView tv) {
		// Theme 7 uses text_top_header_2; every other theme uses text_top_header.
		if(getTheme() == 7) {
			tv.setTextColor(context.getResources().getColor(R.color.text_top_header_2));
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.text_top_header));
		}
	}
	
	/**
     * 表示テーマの設定によってヘッダーの色を反転させる
     */
	public void applyHeaderDrawableColor(Drawable dr) {
		// A null drawable is skipped. SRC_IN keeps the drawable's alpha and paints its visible
		// pixels in the chosen header color.
		if(dr != null) {
			if(getTheme() == 7) {
				dr.setColorFilter(context.getResources().getColor(R.color.text_top_header_2),PorterDuff.Mode.SRC_IN);
			} else {
				dr.setColorFilter(context.getResources().getColor(R.color.text_top_header),PorterDuff.Mode.SRC_IN);
	        }
		}
		return;
	}
	
	/**
     * 表示テーマの設定によってヘッダーの色を反転させる
     */
	public void applyHeaderImageColor(ImageView iv) {
		// Same color choice as applyHeaderDrawableColor, set on the view so it tints whatever
		// image the view shows.
		if(iv != null) {
			if(getTheme() == 7) {
				iv.setColorFilter(context.getResources().getColor(R.color.text_top_header_2),PorterDuff.Mode.SRC_IN);
			} else {
				iv.setColorFilter(context.getResources().getColor(R.color.text_top_header),PorterDuff.Mode.SRC_IN);
			}
		}
		return;
	}
	
}
