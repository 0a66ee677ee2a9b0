/*
 * Stores per-screen progress counters as ints in one private SharedPreferences file, keyed by
 * screen name. Screens record progress through savePref or saveIfGreater. isPrefReached compares a
 * stored value with a required level, and isAllConfigured ANDs that check over a fixed list of
 * keys. The file handle is cached in a static field, filled by the constructor or lazily by most
 * methods, so instance and static methods share it. A separate boolean records whether the weather
 * screen has been seen.
 */
package com.privinex.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.privinex.calendar.DeviceQuirks;

import java.util.Locale;

public class SettingsPreferences {

  public static int dataVersion = 1;
  public static int dataRevision = 1;

  private static SharedPreferences prefs = null;

  public SettingsPreferences(Context context) {
    prefs = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);
  }

  public void savePref(Context context, String key, int index) {
    if(prefs == null) {
      prefs = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);
    }

    // commit writes synchronously and returns only after the write has finished.
    prefs.edit().putInt(key, index).commit();
  }

  /**
   * Only ever raises a counter. With 2 stored, index 1 leaves 2 and index 3 writes 3; a missing
   * key reads as 0, so any positive index is written the first time.
   */
  public static void saveIfGreater(Context context, String key, int index) {
    if(prefs == null) {
      prefs = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);
    }
    if (readPref(context, key) < index) {
      prefs.edit().putInt(key, index).commit();
    }
  }

  public static int readPref(Context context, String key) {
    if(prefs == null) {
      prefs = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);
    }
    final int index = prefs.getInt(key, 0);

    return index;
  }

  /**
   * Returns false only when the stored value is below index. A required level of 0 therefore
   * passes for a key that was never written.
   */
  public static boolean isPrefReached(Context context, String key, int index) {
    boolean result = true;
    if(prefs == null) {
      prefs = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);        
    }
    // 日本以外では天気設定は常に合格とします
    if ("weather_settings".equals(key)) {
      if (!Locale.JAPAN.equals(Locale.getDefault()) && !Locale.JAPANESE.equals(Locale.getDefault())) {
        return result;
      }
    } else if ("faq".equals(key) ||
        ("photo_settings".equals(key) && !DeviceQuirks.isDeviceSupported()) ||
        ("chatee_esttings".equals(key) && Build.VERSION.SDK_INT <= 12) ||
        ("selene_settings".equals(key) && Build.VERSION.SDK_INT <= 9)) {
      // FAQ、および利用できないフォト・Chatee・Seleneは常に合格とします
      return result;
    }

    // Example: with 0 stored and index 1 the result is false; with 1 or more stored it is true.
    if(prefs.getInt(key, 0) < index) {
      return false;
    }
    
    return result;
  }

  /**
   * True only when every listed key reaches its level, with the exemptions in isPrefReached
   * applied. The && chain stops at the first key that fails.
   */
  public static boolean isAllConfigured(Context context) {
    boolean result = false;
    if(prefs == null) {
      prefs = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);        
    }

    result = (isPrefReached(context, "howto", 0) &&
        isPrefReached(context, "faq", 1) &&
        isPrefReached(context, "theme_settings", 1) &&
        isPrefReached(context, "weekday_settings", 1) &&
        isPrefReached(context, "initial_display_settings", 1) &&
        isPrefReached(context, "weather_settings", 1) &&
        isPrefReached(context, "photo_settings", 1) &&
        isPrefReached(context, "alarm_settings", 1) &&
        isPrefReached(context, "push_settings", 1) &&
        isPrefReached(context, "password_settings", 0) &&
        isPrefReached(context, "sync_settings", 1) &&
        isPrefReached(context, "birthday_settings", 1) &&
        isPrefReached(context, "backup_settings", 1) &&
        isPrefReached(context, "contact", 0) &&
        isPrefReached(context, "recommended_application", 0) &&
        isPrefReached(context, "tell_friend", 1) &&
        isPrefReached(context, "official_site", 0) &&
        isPrefReached(context, "app_version", 1) &&
        isPrefReached(context, "function_settings", 1) &&
        isPrefReached(context, "noification_settings", 1) &&
        isPrefReached(context, "selene_settings", 0));

    return result;
  }

  /**
   * Counts as untouched when howto, theme_settings and weekday_settings all read 0, which includes
   * never having been written.
   */
  public static boolean isDefaultState(Context context) {
    if (readPref(context, "howto") == 0
        && readPref(context, "theme_settings") == 0
        && readPref(context, "weekday_settings") == 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Opens the file directly rather than through the cached handle, and overwrites the value with
   * no comparison, unlike saveIfGreater.
   */
  public static void setAppVersion(Context context, int index) {
    SharedPreferences p = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);
    p.edit().putInt("app_version", index).commit();
  }

  public void setFunctionSettings(Context context, int index) {
    if(prefs == null) {
      prefs = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);        
    }

    prefs.edit().putInt("function_settings", index).commit();
  }

  /**
   * True once theme_settings holds 1 or more.
   */
  public boolean isThemeSet(Context context) {
    boolean result = false;
    if(prefs == null) {
      prefs = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);        
    }

    result = isPrefReached(context, "theme_settings", 1);
    return result;
  }

  public static void setHomeeWeb(Context context, int index) {
    SharedPreferences p = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);
    p.edit().putInt("homee_web", index).commit();
  }

  /**
   * Reads false until setSawWeatherView has stored true.
   */
  public static boolean hasSeenWeatherView(Context context) {
    SharedPreferences p = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);
    return p.getBoolean("saw_weather_view", false);
  }

  public static void setSawWeatherView(Context context) {
    SharedPreferences p = context.getSharedPreferences("settings_activity_shared_preference", Context.MODE_PRIVATE);
    p.edit().putBoolean("saw_weather_view", true).commit();
  }
}
