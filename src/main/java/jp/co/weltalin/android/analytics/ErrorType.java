/*
 * Error kinds; their bracketed labels start the messages written by SensorUtil.logError.
 */
package jp.co.weltalin.android.analytics;

enum ErrorType {
    USAGE;

    @Override
    public String toString() {
        String retval = "";
        switch (this) {
            case USAGE:
                retval = "[SDK利用方法エラー]";
                break;
        }
        return retval;
    }
}
