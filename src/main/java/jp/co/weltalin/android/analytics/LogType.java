/*
 * Kinds of log record; toString gives the short code that BeaconRecord.initialize stores as the
 * record type and toJson sends under "t".
 */
package jp.co.weltalin.android.analytics;

enum LogType
{
    EVENT,
    CLICK,
    LINKVIEWS,
    DUMMY;

    @Override
    public String toString() {
        String str = "";
        switch (this) {
            case EVENT:
                str = "ev";
                break;
            case CLICK:
                str = "cl";
                break;
            case LINKVIEWS:
                str = "lv";
                break;
            case DUMMY:
                str = "dummy";
                break;
        }
        return str;
    }
}
