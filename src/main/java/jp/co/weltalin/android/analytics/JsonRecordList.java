/*
 * A list of JsonRecord that parses from and writes to a JSON array, element by element in list
 * order.
 */
package jp.co.weltalin.android.analytics;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * JSON配列を表す。
 */
class JsonRecordList extends ArrayList<JsonRecord> {

    /**
     * JSON配列文字列からJsonRecordListオブジェクトを作成する。
     * @param json JSON配列文字列
     * @return JsonRecordListオブジェクト
     */
    public static JsonRecordList parseJsonArray(String json) {
        JsonRecordList list = new JsonRecordList();
        try {
            if (SensorUtil.isNotEmpty(json)) {
                JSONArray array = new JSONArray(json);
                for(int i = 0; i < array.length(); i++) {
                    // Each element must be a JSON object; a non-object throws, and the list keeps
                    // only the records parsed before it, so [{"a":1},5] yields one record.
                    list.add(JsonRecord.parseJson(array.getJSONObject(i).toString()));
                }
            }
        } catch (Exception e) {
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
        }
        return list;
    }
    /**
     * JSON配列オブジェクトを作成して返却する。
     * @return JSON配列オブジェクト
     */
    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        for(Integer i = 0; i < size(); i++) {
            // Each record converts through JsonMap.toJsonObject, so a nested JsonRecordList inside
            // a record becomes a nested array.
            array.put(this.get(i).toJsonObject());
        }
        return array;
    }

}
