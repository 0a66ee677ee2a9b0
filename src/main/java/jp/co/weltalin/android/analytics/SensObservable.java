/*
 * Sends a JSONObject to every registered java.util.Observer; setChanged comes first because
 * notifyObservers does nothing while the changed flag is clear.
 */
package jp.co.weltalin.android.analytics;

import java.util.Observable;

import org.json.JSONObject;

/**
 * JSONObject を監視者に通知するクラス。
 */
class SensObservable extends Observable {

    /**
     * コンストラクタ
     */
    public SensObservable() {
    }

    /**
     * メッセージを監視者に通知する。
     */
    @SuppressWarnings("deprecation")
    public void notifyChanged(JSONObject message) {
        setChanged();
        notifyObservers(message);
    }
}
