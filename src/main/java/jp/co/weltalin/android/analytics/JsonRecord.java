/*
 * Makes JsonMap instantiable and builds one from a JSON object string. Each top-level key goes
 * through putObject, so nested objects and arrays are kept as org.json values.
 */
package jp.co.weltalin.android.analytics;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * JsonMapのサブクラスとして定義されているが、単にインスタンス化可能にするためのクラスである。
 */
class JsonRecord extends JsonMap {

    /**
     * JSON文字列からJsonRecordオブジェクトを作成する。
     * @param json JSON文字列
     * @return JsonRecordオブジェクト
     */
    public static JsonRecord parseJson(String json) {
        JsonRecord rec = new JsonRecord();
        try {
            if (SensorUtil.isNotEmpty(json)) {
                // Unparsable input throws here before any key is stored, so the result is an empty
                // record, never null.
                JSONObject jsonObj = new JSONObject(json);
                @SuppressWarnings("unchecked") Iterator<String> iter = jsonObj.keys();
                while(iter.hasNext()) {
                    String key = iter.next();
                    rec.putObject(key, jsonObj.get(key));
                }
            }
        } catch (Exception e) {
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
        }

        return rec;
    }

}
