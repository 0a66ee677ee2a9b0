package jp.co.weltalin.android.analytics;

import java.util.LinkedHashMap;

/**
 * <p>Jsonに変換するタイミングで型を保持したまま保存するためのMapです。
 * <p>実装上特に区別するところがなく、ただ型区別のためのクラスとして定義しているだけです。
 */
public class ParamMap extends LinkedHashMap<String, Object>
{
}
