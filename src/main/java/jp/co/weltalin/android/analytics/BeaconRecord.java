/*
 * Holds one log record and turns it into the JSON that is sent. initialize fills in the type code,
 * session id and timestamp, and toJson writes them under short keys, adding params, links and
 * client info only when they are non-empty.
 */
package jp.co.weltalin.android.analytics;

import org.json.JSONException;
import org.json.JSONObject;

class BeaconRecord
{
    public LogType logType;

    public String typeName;
    public String sessionId;
    public String timeSec;
    public String timeMs;

    public JsonParams params;
    public JsonRecordList links;
    public ClickParams clientInfo;

    public BeaconRecord()
    {
        params = new JsonParams();
        links = null;
        clientInfo = null;
        typeName = null;
        sessionId = null;
        timeSec = null;
        timeMs = null;
    }

    /**
     * Keys: s is the session id, t the type code, _ts the seconds, _ms the milliseconds, pp the
     * params, lv the links and ci the client info. A null field is left out, because
     * JSONObject.put with a null value removes the key. On JSONException the whole result is an
     * empty object.
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try {
            json.put("s", sessionId);
            json.put("t", typeName);
            json.put("_ts", timeSec);
            json.put("_ms", timeMs);
            if (params != null && params.size() > 0) {
                json.put("pp", params.toJsonObject());
            }
            if (links != null && links.size() > 0) {
                json.put("lv", links.toJsonArray());
            }
            if (clientInfo != null && clientInfo.size() > 0) {
                json.put("ci", clientInfo.toJsonObject());
            }

        }
        catch (JSONException e) {
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
            json = new JSONObject();
        }
        return json;
    }

    /**
     * ログレコードを初期化します
     * @param logType ログの種類
     * @param sessionId セッションID
     * @param params パラメータ
     * @param links リンクの情報
     * @param clientInfo クライアント情報
     */
    public void initialize(LogType logType, long sessionId, JsonParams params, JsonRecordList links, ClickParams clientInfo)
    {
        this.logType = logType;
        typeName = logType.toString();
        this.sessionId = String.valueOf(sessionId);
        // timeSec is whole epoch seconds and timeMs the remainder from 0 to 999; 5123 ms would
        // give "5" and "123".
        Long ci = System.currentTimeMillis();
        timeSec = String.valueOf((int)(ci / 1000));
        timeMs = String.valueOf((int)(ci % 1000));

        // A null or empty params keeps the current object, which is the empty one from the
        // constructor on first use. A given object is used as is, so the _ts and _ms below are
        // added to the caller's instance.
        if (params != null && params.size() > 0) {
            this.params = params;
        }

        this.params.putValidObject("_ts", timeSec);
        this.params.putValidObject("_ms", timeMs);

        if (links != null && links.size() > 0) {
            this.links = links;
        }
        if (clientInfo != null && clientInfo.size() > 0) {
            this.clientInfo = clientInfo;
        }
    }
}
