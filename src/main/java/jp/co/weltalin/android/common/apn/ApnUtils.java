package jp.co.weltalin.android.common.apn;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.Date;
import java.util.Random;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Shared helpers of the promotion notifier: logging, dates, packages and intervals.
 */
public class ApnUtils {

    private static final String TAG = "YAIN";
    private static final Random random = new Random();

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    /**
     * Reads the HTTP date forms (RFC 1123, RFC 1036 and asctime, the last being the form that
     * NotifierHistory writes). Null or an unreadable text gives null.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return DateUtils.parseDate(text.trim());
        } catch (DateParseException e) {
            return null;
        }
    }

    /**
     * Comma-separated ids, for example "10,11". Entries that are not numbers are left out.
     */
    public static int[] parseIntArray(String text) {
        String[] parts = text.split(",");
        int[] values = new int[parts.length];
        int count = 0;
        for (String part : parts) {
            try {
                values[count] = Integer.parseInt(part.trim());
                count++;
            } catch (NumberFormatException e) {
            }
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    /**
     * The install referrer appended to the store link: this app's package as the source, and the
     * tracking tag as the campaign when one was given.
     */
    public static String getStoreUrl(Context context, YAINModel.AppInfo appInfo) {
        StringBuilder referrer = new StringBuilder();
        referrer.append("utm_source=").append(context.getPackageName());
        referrer.append("&utm_medium=apn");
        if (TrackingHelper.getTag() != null) {
            referrer.append("&utm_campaign=").append(TrackingHelper.getTag());
        }
        return Uri.encode(referrer.toString());
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            logWarning("no activity for " + intent);
            return false;
        }
    }

    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * True when nothing ran yet (last is null) or at least intervalMsec has passed since last.
     */
    public static boolean isIntervalElapsed(Date last, long intervalMsec) {
        return last == null || System.currentTimeMillis() - last.getTime() >= intervalMsec;
    }

    /**
     * True when the check is skipped (current is null), when there was no earlier time, or when at
     * least intervalMsec lies between last and current.
     */
    public static boolean hasIntervalPassed(Date current, Date last, long intervalMsec) {
        return current == null || last == null || current.getTime() - last.getTime() >= intervalMsec;
    }

    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /**
     * Debug extras are honoured only in a debuggable build of the app.
     */
    public static boolean isDebugMode(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
