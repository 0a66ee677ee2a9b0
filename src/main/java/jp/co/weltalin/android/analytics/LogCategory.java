/*
 * Log categories; their bracketed labels follow the ErrorType label and a space in
 * SensorUtil.logError messages.
 */
package jp.co.weltalin.android.analytics;

enum LogCategory {
    CONFIG,
    ORDER,
    MSTPARAM,
    PRMCONTEXT;
    
    @Override
    public String toString() {
        String retval = "";
        switch (this) {
            case CONFIG:
                retval = "[初期設定]";
                break;
            case ORDER:
                retval = "[メソッド実行順序]";
                break;
            case MSTPARAM:
                retval = "[必須パラメータ]";
                break;
            case PRMCONTEXT:
                retval = "[パラメータフォーマット]";
                break;
        }
        return retval;
    }
}
