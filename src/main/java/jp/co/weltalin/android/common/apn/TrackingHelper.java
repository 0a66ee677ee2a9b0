package jp.co.weltalin.android.common.apn;

/**
 * Tracking values shared by the notifier: the tag given to YAINService.createIntentWithTag, used
 * in the store referrer, and the B cookie sent with the confirm request.
 */
public class TrackingHelper {

    public static String bCookie = null;

    private static String tag = null;

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static String getTag() {
        return tag;
    }
}
