package jp.co.weltalin.android.analytics;

/**
 * Outcome of a PvRequest.
 */
public interface PvRequestListener {
    void onFailure(PvResult result);

    void onSuccess();

    /**
     * The request had no space id, so nothing was counted.
     */
    void onCancel();
}
