/*
 * A JsonMap for click parameters: fromJson rebuilds one from a JSON object string, and
 * setClickKeys fills the sec, slk and _p keys used by click beacons.
 */
package jp.co.weltalin.android.analytics;

import java.util.Iterator;

import org.json.JSONObject;

class ClickParams extends JsonMap {
    /**
     * Copies each top-level key. Null or empty input gives an empty object; a parse error is
     * logged and returns an empty object.
     */
    public static ClickParams fromJson(String json) {
        ClickParams retval = new ClickParams();
        try {
            if (SensorUtil.isNotEmpty(json)) {
                JSONObject jsobj = new JSONObject(json);
                Iterator<?> keys = jsobj.keys();
                while(keys.hasNext( )) {
                    String key = (String)keys.next();
                    retval.putObject(key, jsobj.get(key));
                }
            }
        } catch (Exception e) {
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
        }
        return retval;
    }
    
    /**
     * Null arguments are skipped, and the pos argument is stored under _p. Always returns true.
     */
    public boolean setClickKeys(String sec, String slk, String pos) {
        if (sec != null) this.putValidString("sec", sec);
        if (slk != null) this.putValidString("slk", slk);
        if (pos != null) this.putValidString("_p", pos);
        return true;
    }
}
