/*
 * JsonMap subtype for event parameters; fromJson copies each top-level key of a JSON object text
 * through putValidObject.
 */
package jp.co.weltalin.android.analytics;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonParams extends JsonMap
{
    /**
     * Jsonテキストから、対応するキープロパティを持つ JsonParams クラスのオブジェクトを生成
     * @param json Jsonテキスト
     * @return 生成したパラメータ
     */
    static JsonParams fromJson(String json)
    {
        JsonParams params = new JsonParams();
        try {
            // Empty or null input returns an empty JsonParams; text that fails to parse is logged
            // and also yields an empty or partly filled result.
            if (SensorUtil.isNotEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<?> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    params.putValidObject(key, jsonObject.get(key));
                }
            }
        }
        catch (Exception ex) {
            SensorUtil.logErrorMessage(SensorUtil.stackTraceToString(ex));
        }

        return params;
    }

}
