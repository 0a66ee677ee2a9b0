package jp.co.weltalin.android.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Page-view count for one space id: a view record with no links, queued through SmartSensor like
 * every other log. The listener hears the outcome on the caller's thread.
 */
public class PvRequest {

    private final Context context;
    private PvRequestListener listener = null;

    public PvRequest(Context context) {
        this.context = context;
    }

    public void setListener(PvRequestListener listener) {
        this.listener = listener;
    }

    /**
     * An empty space id cancels. A space id that is not a number, or a sensor that is not started,
     * fails.
     */
    public void send(String spaceId, HashMap<String, String> params) {
        if (SmartSensor.isEmpty(spaceId)) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        long sid;
        try {
            sid = Long.parseLong(spaceId);
        } catch (NumberFormatException e) {
            fail("invalid", 1, "space id is not a number: " + spaceId);
            return;
        }
        SmartSensor core = SmartSensor.getInstance();
        if (!core.isStarted()) {
            fail("not_started", 2, "SmartSensor is not started");
            return;
        }
        JsonParams jsonParams = new JsonParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonParams.putString(entry.getKey(), entry.getValue());
            }
        }
        if (core.logView2("", sid, jsonParams, null)) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            fail("error", 3, "the page view could not be queued");
        }
    }

    private void fail(String status, int code, String message) {
        if (listener != null) {
            listener.onFailure(new PvResult(status, code, message));
        }
    }
}
