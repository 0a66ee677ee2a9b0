/*
 * Stores keys and values in a ConcurrentHashMap and turns them into org.json objects. Values are
 * checked before they are stored. putString and putLong store the value's string form after
 * DeviceInfo checks, while putObject keeps the original object after emptiness checks, so nested
 * maps and lists keep their type. toJsonObject walks the stored values through convertToJson,
 * which recurses into nested JsonMap values and turns JsonRecordList values into arrays.
 */
package jp.co.weltalin.android.analytics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * キーと値のコレクションを保持し、JSONに変換する抽象クラス。
 */
abstract class JsonMap {

    /**
     * 値のコレクションを保持する。
     */
    private ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

    public JsonMap() {
    }

    /**
     * long値を設定する。
     * @param key キー
     * @param value 値
     * @return 設定した値。設定しなかった場合は null
     */
    public Object putLong(String key, long value) {
        // For example, 42 is stored as the string "42" and goes through the same checks as any
        // string.
        return putValidString(key, Long.toString(value));
    }

    /**
     * 値を設定する。
     * @param key キー
     * @param value 値
     * @return 設定した値。設定しなかった場合は null
     */
    public Object putObject(String key, Object value) {
        return putValidObject(key, value);
    }

    /**
     * 文字列を設定する。
     * @param key キー
     * @param value 値
     * @return 設定した値。設定しなかった場合は null
     */
    public Object putString(String key, String value) {
        return putValidString(key, value);
    }


    /**
     * JSONオブジェクトを作成して返却する。
     * @return JSONオブジェクト
     */
    public JSONObject toJsonObject() {
        return convertToJson(this.values);
    }

    /**
     * JSON文字列を作成して返却する。
     * @return JSON文字列
     */
    public String toJsonString() {
        return toJsonObject().toString();
    }

    /**
     * Accepts a JSONObject, a JsonParams, JsonRecord or ClickParams, or a ConcurrentHashMap or
     * LinkedHashMap; any other input gives an empty object.
     */
    @SuppressWarnings("unchecked")
    protected JSONObject convertToJson(Object values) {
        JSONObject ret = new JSONObject();
        // A JSONObject is returned as the same instance, not copied.
        if(values instanceof JSONObject) {
            ret = (JSONObject)values;
        } else {
            try {
                Map<String, Object> map = null;
                // Only these three JsonMap subclasses are unwrapped, so a nested value of any
                // other JsonMap subclass converts to an empty object.
                if (values instanceof JsonParams || values instanceof JsonRecord || values instanceof ClickParams) {
                    map = ((JsonMap)values).getValues();
                } else if (values instanceof ConcurrentHashMap<?, ?>) {
                    map = ((ConcurrentHashMap<String, Object>)values);
                } else if (values instanceof LinkedHashMap<?, ?>) {
                    map = ((LinkedHashMap<String, Object>)values);
                }
                if (map != null) {
                    for(Map.Entry<String, Object> entry: map.entrySet()) {
                        Object o = map.get(entry.getKey());
                        // Strings pass through, a JsonRecordList becomes a JSONArray, and a
                        // JsonMap recurses. Anything else, such as a JSONArray or a number, is put
                        // as is.
                        if (o instanceof String) {
                            ret.put(entry.getKey(), ((String)o).toString());
                        } else if (o instanceof JsonRecordList) {
                            ret.put(entry.getKey(), ((JsonRecordList)o).toJsonArray());
                        } else if (o instanceof JsonMap) {
                            ret.put(entry.getKey(), convertToJson(o));
                        } else {
                            ret.put(entry.getKey(), o);
                        }
                    }
                }

            } catch (Exception e) {
                SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(e));
                // Any failure discards the entries converted so far and returns an empty object.
                ret = new JSONObject();
            }

        }
        return ret;
    }

    /**
     * 値のコレクションを登録する。
     * @param newValues コレクション
     */
    protected void putAll(HashMap<String, String> newValues) {
        // Copies without the key and value checks; ConcurrentHashMap throws on a null key or
        // value, so one null stops the copy partway through.
        this.values.putAll(newValues);
    }

    /**
     * 値のコレクションを登録する。
     * @param newValues コレクション
     */
    protected void putAll(ConcurrentHashMap<String, Object> newValues) {
        this.values.putAll(newValues);
    }

    /**
     * 文字列を設定する。<br>
     * キーまたは値が無効な場合は登録しない。
     * @param key キー
     * @param value 値
     * @return 設定した値。設定しなかった場合は null
     */
    protected Object putValidString(String key, Object value) {
        // キーチェックを行う。
        // 問題がある場合は、処理を終了する。
        if (!DeviceInfo.isValidKey(key)) {
            // A rejected key leaves the map unchanged and returns null, the same as a rejected
            // value.
            return null;
        }
        // 値が null の場合は ""と等価である。
        String strValue = value == null ? "" : value.toString();
        // 値が有効かどうかチェックする。
        // 問題がある場合は、処理を終了する。
        if (!DeviceInfo.isValidValue(strValue)) {
            return null;
        }
        // コレクションにデータを追加する。
        values.put(key, strValue);
        // The map holds the string form, but the caller gets back the original value.
        return value;
    }

    /**
     * 値を設定する。<br>
     * キーまたは値が空の場合は登録しない。
     * @param key キー
     * @param value 値
     * @return 設定した値。設定しなかった場合は null
     */
    Object putValidObject(String key, Object value) {
        // キーチェックを行う。
        // 問題がある場合は、処理を終了する。
        if (!SensorUtil.isNotEmpty(key)) {
            // Unlike putValidString, the key is only tested for emptiness, not with
            // DeviceInfo.isValidKey.
            return null;
        }
        // 値が null の場合は ""と等価である。
        String strValue = value == null ? "" : value.toString();
        // 値が有効かどうかチェックする。
        // 問題がある場合は、処理を終了する。
        if (!SensorUtil.isNotEmpty(strValue)) {
            return null;
        }
        // コレクションにデータを追加する。
        values.put(key, value);
        // The original object is stored, so a JsonRecordList or JsonMap keeps its type for
        // convertToJson.
        return value;
    }

    protected ConcurrentHashMap<String, Object> getValues() {
        return values;
    }

    protected int size() {
        return values.size();
    }

    protected Set<Map.Entry<String, Object>> entrySet() {
        return values.entrySet();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return result;
        }
        if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            // Two maps are equal when their entries are equal or, failing that, when their
            // toString forms match.
            JsonMap other = (JsonMap) obj;
            if (values == null) {
                if (other.values != null) {
                    result = false;
                }
            } else if (!values.equals(other.values) && !toString().equals(other.toString())) {
                result = false;
            }
        }
        return result;
    }
    @Override
    public int hashCode() {
        int result = 0;
        result = 31
                + ((values == null) ? 0 : values.hashCode());
        return result;
    }
    @Override
    public String toString() {
        return values.toString();
    }
}
