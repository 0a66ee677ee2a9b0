/*
 * Builds the link-tracking record for one module. setMode or setModeWithParams stores the module
 * name under "m" and optional parameters under "ylk". Each addLinks call appends one flattened
 * link record to the list. build stores that list under "l" and returns the same params record.
 * When converted to JSON, "l" becomes an array through the JsonRecordList branch of convertToJson.
 */
package jp.co.weltalin.android.analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * LinkModuleCreatorクラス(内部用)<br>
 * リンク解析向けリンクトラッキングタグ作成用のクラス。
 */
class LinkModuleCreator {

    /**
     * モジュールのパラメーターを保持する。
     */
    JsonRecord params = new JsonRecord();

    /**
     * リンクの配列を保持する。
     */
    JsonRecordList links = new JsonRecordList();

    /**
     * 独自パラメータをHashMapに変換する。
     */
    private HashMap<String, String> convertPageParams(JsonParams pageParams) {
        HashMap<String, String> newMap = new HashMap<String, String>();
        try {
            JsonParams jp = pageParams;
            Set<Map.Entry<String,Object>> entrySet = jp.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                // Each value becomes its string form, and null becomes "", so a nested map ends up
                // as its toString text.
                newMap.put(entry.getKey(), entry.getValue() != null ? entry.getValue().toString() : "");
            }

        } catch (Exception e) {
            SensorUtil.logException("YSSensLinkModuleCreatorInternal.convertPageParamToHashMap", e);
        }
        return newMap;
    }

    /**
     * モジュールの種別とパラメータを設定する。
     */
    private boolean setInternalMode(String moduleName, JsonParams eventParams) {
        boolean result = false;
        try {
            if (SensorUtil.isNotEmpty(moduleName)) {
                if (eventParams != null) {
                    // Stored as the JsonParams object itself, so convertToJson later turns it into
                    // a nested JSON object.
                    params.putObject("ylk", eventParams);
                }
                params.putValidObject("m", moduleName);
                // Returns true only when moduleName is non-empty; otherwise nothing is stored.
                result = true;
            }
        } catch (Exception e) {
            SensorUtil.logException("YSSensLinkModuleCreatorInternal.setInternalMod", e);
        }
        return result;
    }

    /**
     * モジュール配下にリンクを追加する。
     */
    private boolean addInternalLinks(String linkName, JsonParams eventParams) {

        boolean result = false;
        try {
            if (SensorUtil.isNotEmpty(linkName)) {
                JsonParams jp = new JsonParams();
                if (eventParams != null) {
                    jp.putAll(eventParams.getValues());
                }
                // "slk" is added last, so it replaces any "slk" given in eventParams.
                jp.putValidObject("slk", linkName);
                JsonRecord pe = new JsonRecord();
                pe.putAll(convertPageParams(jp));
                links.add(pe);
                result = true;
            }
        } catch (Exception e) {
            SensorUtil.logException("YSSensLinkModuleCreatorInternal.addInternalLinks", e);
        }
        return result;
    }

    /**
     * モジュール情報の各パラメータをモデルとして扱えるようにオブジェクト構造を作成する。
     */
    public JsonRecord build() {
        // The list is stored by reference and checked through its text, which is "[]" when empty
        // rather than its size; links added after build still appear in the result.
        params.putValidObject("l", links);
        return this.params;
    }

    /**
     * モジュールの種別を設定する。
     */
    public boolean setMode(String moduleName) {
        return setInternalMode(moduleName, null);
    }

    /**
     * モジュールの種別と独自パラメータを設定する。
     */
    public boolean setModeWithParams(String moduleName, JsonParams eventParams) {
        return setInternalMode(moduleName, eventParams);
    }

    /**
     * モジュール配下の要素を構成する各リンクの名前を設定する。
     */
    public boolean addLinks(String linkName, JsonParams eventParams) {
        return addInternalLinks(linkName, eventParams);
    }

}
