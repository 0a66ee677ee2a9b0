/*
 * Static helpers shared across the sensor SDK: Logcat logging under one tag that only runs in
 * debug mode, exception reporting as an SDK event, and the user agent with the app name and SDK
 * version appended. The user agent is read from a WebView on the main thread, or else built from
 * Build fields. Other helpers read cookies for a fixed domain plus a cached B value, and run small
 * string checks. userAgent and cachedId are static caches filled on first use.
 */
package jp.co.weltalin.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * sensor SDK shared utilities (collection of static methods) 
 *
 */
class SensorUtil {
    /**
     * Holds the B cookie value from the provider. initBCookie fetches it on demand, and it is put
     * into every cookie map when it is not null.
     */
    private static String cachedId = null;
    /**
     * Caches the full user agent; UserAgentLoader also writes it directly from the main thread.
     */
    static String userAgent = null;
    
    /**
     * Returns 0 without a context, or when no time was stored.
     */
    static long getInstallTime(Context context) {
        if (context == null) return 0;
        SharedPreferences sp = context.getSharedPreferences("YSSensInstallEvent", Context.MODE_PRIVATE);
        return sp.getLong("time", 0);
    }

    static String getTimezoneOffset() {
        Date date = new java.util.Date();
        TimeZone timeZone = TimeZone.getDefault();
        // Milliseconds divided by 36000 give hundredths of an hour, so +9h = 32,400,000 ms gives
        // 900, which is 9.00. +5:30 gives 5.50. The format uses Locale.US, so the decimal
        // mark is always a dot.
        double offset = (double) Math.round(timeZone.getOffset(date.getTime()) / (60 * 60 * 10.0)) / 100.0;
        String timezoneOffset = String.format(Locale.US, "%.2f", offset);
        return timezoneOffset;
    }
    
    static String stackTraceToString(Throwable e) {
        String retval = "";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            retval = sw.toString();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return retval;
    }
    /**
     * The separator goes only between items: [a, b, c] with ',' gives "a,b,c". A null collection
     * gives "".
     */
    static String join(Collection<?> col, char sep) {
        if (col == null) return "";
        StringBuilder b = new StringBuilder("");
        int j = 0;
        int len = col.size();
        for (Object o : col) {
            b.append(o.toString());
            if (j + 1 < len) {
                b.append(sep);
            }
            j++;
        }
        return b.toString();
    }
    /**
     * Flag 2 is Base64.NO_WRAP, so the output has no line breaks; null input gives "".
     */
    static String encodeBytes(byte[] bytes) {
        return bytes == null ? "" : android.util.Base64.encodeToString(bytes, 2);
    }
    /**
     * Takes at most the first 10 strings, each followed by "|". The length check runs after
     * appending, so the string that crosses 1000 is kept. Three 400-character lines give 401, 802
     * and then 1203, and all three are returned.
     */
    static String joinLimited(String[] message) {
        if (null != message) {
            StringBuilder buf = new StringBuilder();
            int len = 0;
            int i;
            for (i = 0; i < message.length && i < 10; i++) {
                buf.append(message[i]).append("|");
                len += message[i].length() + 1;
                // stop once the joined length passes 1000
                if (len > 1000) break;
            }
            return buf.toString();
        } else {
            return "";
        }
    }
    static void logDebug(String message) {
        if (AppConfig.getInstance().isDebug()) {
            Log.d("YSmartSensor", message);
        }
    }
    /**
     * Sends an event only when core is non-null, with the method name under _err_mtd and the stack
     * text under _err_st.
     */
    static void reportException(String methodName, String stackTrace, SmartSensor core) {
        if (core != null) {
            JsonParams params = new JsonParams();
            params.putValidObject("_err_mtd", methodName);
            params.putValidObject("_err_st", stackTrace);
            core.logEvent2("smartsensor_exception", 2080370568L, params);
        }
    }
    /**
     * Logs the full stack trace, but reports it only after splitLines and joinLimited cut it to at
     * most 10 lines. Failures while reporting are printed and not rethrown.
     */
    static void logException(String methodName, Throwable e) {
        if (e != null) {
            try {
                String stackTrace = stackTraceToString(e);
                logErrorMessage("StackTrace MethodName : " + methodName);
                logErrorMessage(stackTrace);
                reportException(methodName, joinLimited(splitLines(stackTrace)), SmartSensor.getInstance());
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }
    
    /**
     * The message format is the type label, a space, the category label, a space, then the
     * message.
     */
    static void logError(ErrorType type, LogCategory category, String message) {
        if (AppConfig.getInstance().isDebug()) {
            StringBuilder buf = new StringBuilder();
            buf.append(type.toString()).append(' ').append(category.toString()).append(' ').append(message);
            Log.e("YSmartSensor", buf.toString());
        }
    }
    /**
     * Long.toString always yields at least one digit, so this returns true for every number.
     */
    static boolean isNonEmptyLong(long number) {
        return isNotEmpty(Long.toString(number));
    }
    
    /**
     * Period types of the dwell keys: day, week and month.
     */
    static boolean isValidDate(char dateType) {
        return dateType == 'd' || dateType == 'w' || dateType == 'm';
    }

    /**
     * Returns true for null or empty s. Otherwise s must be exactly as long as the pattern f and
     * must parse strictly, so out-of-range fields are rejected instead of rolled over.
     */
    static boolean isValidDate(String s, String f) {
        boolean retval = false;
        if (isNotEmpty(s)) {
            final int l = s.length();
            final int fml = f.length();
            if (l != fml) return false;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.getDefault());
		sdf.setLenient(false);
                sdf.parse(s);
            } catch (Exception e) {
                return retval;
            }
        }
        retval = true;
        return retval;
    }
    /**
     * Returns the fixed domain's cookies as a name-to-value map, with the stored B cookie left
     * out. B comes from cachedId instead, if initBCookie can supply it.
     */
    static HashMap<String, String> getCookieMap() {
        HashMap<String, String> cookies = new HashMap<String, String>();
        AppConfig config = AppConfig.getInstance();
        if (config.context != null) {
            // With a context, the sync manager is created and synced before the cookie store is
            // read.
            CookieSyncManager.createInstance(config.context);
            CookieSyncManager.getInstance().sync();
        }
        String cookieString = CookieManager.getInstance().getCookie("weltalin.co.jp");
        if (cookieString != null) {
            // Spaces are removed and each pair is split at its first "=", so "a=1; c=k=v" gives a
            // → 1 and c → k=v. Parts with no "=" are skipped.
            final String[] parts = cookieString.replaceAll(" ", "").split(";");
            for (String part: parts) {
                final String[] c = part.split("=", 2);
                if (c.length == 2 && !("B".equals(c[0]))) {
                    cookies.put(c[0], c[1]);
                }
            }
        }
        if (cachedId == null) initBCookie();
        if (cachedId != null) {
            cookies.put("B", cachedId);
        }
        return cookies;
    }
    static void logWarning(String message) {
        if (AppConfig.getInstance().isDebug()) {
            Log.w("YSmartSensor", message);
        }
    }
    static void logErrorMessage(String message) {
        if (AppConfig.getInstance().isDebug()) {
            Log.e("YSmartSensor", message);
        }
    }
    /**
     * Returns true only when the domain has both a Y cookie and a T cookie with a value.
     */
    static boolean hasYahooCookies() {
        boolean tCookieFlag = false;
        boolean yCookieFlag = false;
        
        AppConfig config = AppConfig.getInstance();
        if (config.context != null) {
            CookieSyncManager.createInstance(config.context);
            CookieSyncManager.getInstance().sync();
        }
        String cookieString = CookieManager.getInstance().getCookie("weltalin.co.jp");
        if (cookieString != null) {
            final String[] parts = cookieString.replaceAll(" ", "").split(";");
            for (String part: parts) {
                final String[] c = part.split("=", 2);
                if (c.length == 2 && "Y".equals(c[0])) {
                    yCookieFlag = true;
                } else if (c.length == 2 && "T".equals(c[0])) {
                    tCookieFlag = true;
                }
            }
        }
        return tCookieFlag && yCookieFlag;
    }

    /**
     * Builds the user agent once and caches it. The WebView read is posted to the main thread and
     * waited on for up to one second. Called on the main thread itself, the read cannot run during
     * the wait, so the Build-based fallback is used. The app name, when set, and the SDK version
     * are appended once.
     */
    static synchronized String getUserAgent() {
        if (userAgent == null) {
            CountDownLatch signal = new CountDownLatch(1);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new UserAgentLoader(signal));
            try {
                signal.await(1000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                SensorUtil.logException("YSSensCommon.getUserAgent(2nd)", e);
            }
            if (userAgent == null) {
                userAgent = buildUserAgent();
            }
            
            final String appName = isNotEmpty(AppConfig.getInstance().getAppName()) ? " " + AppConfig.getInstance().getAppName() : "";
            userAgent = userAgent + appName + " YSmartSensor/" + SmartSensor.getVersion();
        }
        return userAgent;
    }

    static boolean isNotEmpty(String s) {
        return null != s && !s.equals("");
    }
    
    /**
     * Fetches when either cache is empty. On failure cachedId stays null, so the next cookie read
     * tries again.
     */
    static void initBCookie() {
        if (cachedId == null || userAgent == null) {
            try {
                cachedId = jp.co.weltalin.bcookie.BCookieProvider.getInstance().getBCookie(AppConfig.getInstance().context);
            } catch (Exception e) {
                SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
            }
        }
    }

    /**
     * Accepts "0", or an optional minus followed by digits with no leading zero: "-12" passes,
     * while "012" and "-0" do not.
     */
    static boolean isIntegerString(String s) {
        if (s.equals("0")) return true;
        Pattern p = Pattern.compile("^[-]?[1-9][0-9]*$");
        Matcher m = p.matcher(s);
        return m.find();
    }

    /**
     * Produces "Mozilla/5.0 (Linux; U; Android <release>; <language>-<country>; <model>
     * Build/<id>)", using "1.0" when the release is empty. Returns "" if anything throws.
     */
    static String buildUserAgent() {
        String userAgent = "";
        try {
            String version;
            String language;
            String model;
            String id;
            String country;
            StringBuffer buffer = new StringBuffer();
            version = Build.VERSION.RELEASE;
            if (version.length() > 0) {
                buffer.append(version);
            } else {
                buffer.append("1.0");
            }
            buffer.append("; ");
            final Locale l = Locale.getDefault();
            language = l.getLanguage();
            if (language != null) {
                buffer.append(language.toLowerCase());
                country = l.getCountry();
                if (country != null) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase());
                }
            } else {
                buffer.append("ja-jp");
            }
            model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ");
                buffer.append(model);
            }
            id = Build.ID;
            if (id.length() > 0) {
                buffer.append(" Build/");
                buffer.append(id);
            }
            
            userAgent = String.format("Mozilla/5.0 (Linux; U; Android %s)", buffer);
        } catch (Exception e) {
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
        }
        return userAgent;
    }

    /**
     * Null and empty count as binary; otherwise only the characters 0 and 1 may appear.
     */
    static boolean isBinaryString(String s) {
        if (s == null || s.equals("")) return true;
        Pattern p = Pattern.compile("^[01]*$");
        Matcher m = p.matcher(s);
        return m.find();
    }
    
    /**
     * Tabs become spaces before the split on newlines; null gives a single empty line.
     */
    static String[] splitLines(String s) {
        String in = (s != null) ? s : "";
        return in.replaceAll("\t", " ").split("\n");
    }
}
