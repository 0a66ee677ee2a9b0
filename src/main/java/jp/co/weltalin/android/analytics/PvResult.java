/*
 * Immutable failure details from PvRequest: status and code pair as invalid/1, not_started/2 or
 * error/3, with a readable message.
 */
package jp.co.weltalin.android.analytics;

/**
 * Why a PvRequest failed.
 */
public class PvResult {
    private final String status;
    private final int code;
    private final String message;

    PvResult(String status, int code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
