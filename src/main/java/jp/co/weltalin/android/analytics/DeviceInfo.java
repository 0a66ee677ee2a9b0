package jp.co.weltalin.android.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.regex.Pattern;

/**
 * Checks for parameter keys and values, and the device facts sent in the batch parameters. The
 * device facts are read from the context that AppConfig holds, and are "" when it is not set yet.
 */
class DeviceInfo {

    private static final Pattern KEY_PATTERN = Pattern.compile("^[A-Za-z0-9_]+$");

    /**
     * A key must be non-empty and made of letters, digits and '_' only.
     */
    static boolean isValidKey(String key) {
        return key != null && KEY_PATTERN.matcher(key).matches();
    }

    /**
     * Any non-null value is valid; "" stands for a null value.
     */
    static boolean isValidValue(String value) {
        return value != null;
    }

    /**
     * "1" for true, "0" for false and "" for unknown.
     */
    static String formatBoolean(Boolean value) {
        if (value == null) {
            return "";
        }
        return value.booleanValue() ? "1" : "0";
    }

    private static Context getContext() {
        return AppConfig.getInstance().context;
    }

    static String getAppVersion() {
        Context context = getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Width x height in pixels, for example "1080x1920".
     */
    static String getScreenResolution() {
        try {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            return dm.widthPixels + "x" + dm.heightPixels;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The network operator is the MCC (3 digits) followed by the MNC.
     */
    private static String getNetworkOperator() {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm != null ? tm.getNetworkOperator() : null;
            return operator != null ? operator : "";
        } catch (Exception e) {
            return "";
        }
    }

    static String getMcc() {
        String operator = getNetworkOperator();
        return operator.length() > 3 ? operator.substring(0, 3) : "";
    }

    static String getMnc() {
        String operator = getNetworkOperator();
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    /**
     * The active network's type and subtype, for example "MOBILE/LTE" or "WIFI".
     */
    static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null) {
                return "";
            }
            String sub = info.getSubtypeName();
            return SensorUtil.isNotEmpty(sub) ? info.getTypeName() + "/" + sub : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The installed Google Play services version code, or "" when it is not installed.
     */
    static String getGpVersion() {
        try {
            PackageManager pm = getContext().getPackageManager();
            return Integer.toString(pm.getPackageInfo("com.google.android.gms", 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Device pixel ratio: the display density, 1.0 at 160 dpi.
     */
    static String getDpr() {
        try {
            return Float.toString(getContext().getResources().getDisplayMetrics().density);
        } catch (Exception e) {
            return "";
        }
    }
}
