/*
 * Restores the calendar database from a backup file and reports backup results to the user.
 * showBackupResult turns an integer result code into an analytics event and, for most codes, a
 * toast. restoreFromFile checks that the file exists and holds a schedules table, has
 * CalendarDatabase copy it in, reinitializes the database, clears the schedule cache and sets
 * MainActivity.resumeFlag, then re-creates future reminder alarms. The restore returns nothing, so
 * its outcome reaches the caller only through a BackupCallback.
 */
package com.privinex.calendar.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.alarm.AlarmScheduler;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BackupUtils {
    
    /**
     * Any code other than 0 to 4 does nothing. Every handled code logs one analytics event whose
     * parameter names the outcome, and every code except export success (0) also shows a short
     * toast. Import results (2 to 4) and export results (0 and 1) are logged under separate event
     * names.
     */
    public static void showBackupResult(Context context, int result) {
        
        if (result == 2) { // import success
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("EVENT_SETTING_BACKUP_IMPORT_PARAMS_KEY", "SUCCESS");
            FlurryWrapper.logEventWithParams("EVENT_SETTING_BACKUP_IMPORT", params);
            Toast.makeText(context, R.string.settings_backup_success, Toast.LENGTH_SHORT).show();
        } else if (result == 3)  { // import no file
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("EVENT_SETTING_BACKUP_IMPORT_PARAMS_KEY", "NO_FILE");
            FlurryWrapper.logEventWithParams("EVENT_SETTING_BACKUP_IMPORT", params);
            Toast.makeText(context, R.string.settings_backup_no_file, Toast.LENGTH_SHORT).show();
        } else if (result == 4)  { // import no data
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("EVENT_SETTING_BACKUP_IMPORT_PARAMS_KEY", "NO_DATA");
            FlurryWrapper.logEventWithParams("EVENT_SETTING_BACKUP_IMPORT", params);
            Toast.makeText(context, R.string.settings_backup_no_data, Toast.LENGTH_SHORT).show();
        } else if (result == 0) { // export success
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("EVENT_SETTING_BACKUP_EXPORT_PARAMS_KEY", "SUCCESS");
            FlurryWrapper.logEventWithParams("EVENT_SETTING_BACKUP_EXPORT", params);
        } else if (result == 1) {  // export no file
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("EVENT_SETTING_BACKUP_EXPORT_PARAMS_KEY", "NO_FILE");
            FlurryWrapper.logEventWithParams("EVENT_SETTING_BACKUP_EXPORT", params);
            Toast.makeText(context, R.string.settings_backup_no_file, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Returns null when nothing exists at the path, so callers can test for null instead of
     * checking the file again.
     */
    public static File getExistingFile(String filePath) {
        File file = new File(filePath);
        return file == null || !file.exists() ? null : file;
    }
    
    /**
     * Null when the path does not exist; otherwise the lastModified() milliseconds wrapped in a
     * Date.
     */
    public static Date getFileModifiedDate(String filePath) {
        File file = new File(filePath);
        return file == null || !file.exists() ? null : new Date(file.lastModified());
    }
    
    /**
     * True only when the file opens as an SQLite database and sqlite_master lists exactly one
     * table named schedules. A file that fails to open or to query is logged and gives false.
     */
    public static boolean hasScheduleTable(Context context, String filePath) {
        SQLiteDatabase sqlite = null;
        Cursor cursor = null;
        try {
            sqlite = SQLiteDatabase.openDatabase(filePath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            cursor = sqlite
                    .rawQuery(
                            "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='schedules';",
                            null);
            cursor.moveToFirst();
            String result = cursor.getString(0);
            // COUNT(*) is read back as text; a count of 0 falls through to the false return.
            if ("1".equals(result)) {
               return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqlite != null) {
                sqlite.close();
            }
        }
        
        return false;
    }
    
    /**
     * Restores the database from a backup file and reschedules reminders.
     * Reports through callback.onRestored(), callback.onRestoreFailed()
     * or callback.onNoSchedules().
     * 
     * @param context
     * @param filePath
     * @param callback
     */
    public static void restoreFromFile(Context context,
            String filePath, BackupCallback callback) {
        File existingFile = getExistingFile(filePath);
        Settings2 settings = Settings2.load(context);
        if (existingFile != null && existingFile.exists()) {
          // A file without a schedules table is reported as failed before the current database is
          // touched.
          if (hasScheduleTable(context, existingFile.getPath())) {
            boolean restored = CalendarDatabase.restoreFromBackup(context, existingFile);
            
            // finally refresh database
            CalendarDatabase.initInstance(context);
            
            // These steps run even when the copy failed, so later reads come from the
            // reinitialized database and resumeFlag is set on every attempt that got this far.
            Schedules.clearCache();
            MainActivity.resumeFlag = true;
            
            // A failed copy reports onRestoreFailed. A restore that leaves no schedules reports
            // onNoSchedules and schedules no alarms.
            if (!restored) {
                callback.onRestoreFailed();
            } else if (Schedules.countSchedules(context, 1) == 0) {
                callback.onNoSchedules();
            } else {
            	// restore alarm settings
            	ClosableScheduleIterator it = Schedules.findAlarmSchedules(context);
            	if(it != null) {
            		try {
            			while(it.hasNext()) {
            				EventRecord rec = it.next();
            				// Skips records with an id of 0 or below and records that are not
            				// reminders; a negative alarm offset skips every record.
            				if(rec.getEventId() <= 0 || !rec.isReminder() || settings.getAlarmMilliseconds() < 0) {
            					continue;
            				}
            				// The alarm time is the event start minus the offset: a 10:00 start
            				// with a 900000 ms offset gives 9:45.
            				Date date = new Date(rec.getStartCalendar().getTimeInMillis() - settings.getAlarmMilliseconds());
            				Date currentDate = new Date();
            				// Alarms whose time has already passed are not scheduled.
            				if(date.after(currentDate)) {
            					// Builds text such as "9:05 Lunch": the hour is unpadded in
            					// 24-hour form and the minute is padded to two digits.
            					String message = String.format("%d:%02d %s", rec.getStartCalendar().get(Calendar.HOUR_OF_DAY), rec.getStartCalendar().get(Calendar.MINUTE), rec.getTitle());
            					AlarmScheduler as = new AlarmScheduler(context);
            					// The event id, cast to int, serves as the alarm id.
            					as.scheduleAlarm((int)rec.getEventId(), date, message, -1);
            				}
            			}
            		} finally {
            			try {
            				it.close();
            			} catch (IOException e) {
            				e.printStackTrace();
            			}
            		}
                    // Success is reported only after every record has been handled.
                    callback.onRestored();
            	}
            }
          } else {
              callback.onRestoreFailed();
          }
        } else {
            callback.onRestoreFailed();
        }
    }
}
