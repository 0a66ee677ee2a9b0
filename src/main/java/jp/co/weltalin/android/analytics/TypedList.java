package jp.co.weltalin.android.analytics;

import java.util.ArrayList;

/**
 * <p>Jsonに変換するタイミングで型を保持したまま保存するためのListです。
 * <p>実装上特に区別するところがなく、ただ型区別のためのクラスとして定義しているだけです。
 *
 * @param <E> エレメントの型
 */
public class TypedList<E> extends ArrayList<E>
{
}
