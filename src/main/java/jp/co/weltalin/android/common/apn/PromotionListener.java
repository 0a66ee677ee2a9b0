/*
 * PromotionDialog calls onConfirm for its positive button, onDecline for the negative, onCancel
 * for back.
 */
package jp.co.weltalin.android.common.apn;

/**
 * アプリインストール促進の表示結果をApplicationに通知するリスナ
 * ダイアログでの選択結果はこのリスナを通して通知される
 */
public interface PromotionListener {

    public void onConfirm();
    public void onCancel();
    public void onDecline();

}
