/*
 * Caches the ids of visible downloaded stamps from DecoStampDao in static fields, loading them
 * once until a reload clears the loaded flag. Callers index that list with getStampId and turn a
 * stamp id into an image with getStampDrawable, where a stamp id is a row id plus 3001. The
 * refresh, downloading and new-stamp flags are plain static values, set and read only through
 * their accessors.
 */
package com.privinex.calendar.stamp;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privinex.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class StampManager {
    private static List<Integer> stampIds = new ArrayList<>();

    private static boolean loaded = false;
    private static boolean refreshNeeded = false;
    private static boolean downloading = false;
    private static boolean hasNewStamp = false;

    private static int stampCount = 0;

    public static void setRefreshNeeded(boolean refreshNeeded) {
        StampManager.refreshNeeded = refreshNeeded;
    }

    public static boolean getRefreshNeeded() {
        return StampManager.refreshNeeded;
    }

    public static void setDownloading(boolean downloading) {
        StampManager.downloading = downloading;
    }

    public static boolean getHasNewStamp() {
        return StampManager.hasNewStamp;
    }

    public static void setHasNewStamp(boolean hasNewStamp) {
        StampManager.hasNewStamp = hasNewStamp;
    }

    public static boolean getDownloading() {
        return StampManager.downloading;
    }

    /**
     * Returns 0 before the first loadStamps call or when num is outside the list.
     */
    public static int getStampId(int num) {
        int result = 0;
        if (!loaded) {
            return result;
        }

        if (stampIds != null) {
            try {
                result = stampIds.get(num);
            } catch (Exception e) {

            }
        }

        return result;
    }

    public static int getStampCount() {
        return stampIds.size();
    }

    public static void loadStamps(Context context) {
        if (!loaded) {
            // The flag is set before the query, so later calls return at once until reloadStamps
            // clears it.
            loaded = true;
            if (stampIds == null) {
                stampIds = new ArrayList<>();
            }
            if (!stampIds.isEmpty()) {
                stampIds.clear();
            }
            // The list object is replaced by the query result, so the clear above empties only the
            // previous list.
            stampIds = DecoStampDao.getStampIds(context);
        }
    }

    public static void reloadStamps(Context context) {
        loaded = false;
        if (!stampIds.isEmpty()) {
            stampIds.clear();
        }
        loadStamps(context);
    }

    public static void reloadStampsWithCallback(Context context, StampLoadCallback callback) {
        loaded = false;
        if (!stampIds.isEmpty()) {
            stampIds.clear();
        }
        loadStamps(context);
        // The callback runs on the calling thread, after the load has finished.
        callback.onComplete();
    }

    public static Drawable getStampDrawable(Context context, int stampId, boolean isThumb) {
        Drawable result = null;

        // Example: stamp id 3006 reads row 5. When neither source yields an image, or loading
        // throws, the stamp_star drawable is returned.
        int stampNum = stampId - 3001;
        if (result == null) {
            try {
                result = DecoStampDao.loadStampDrawable(context, stampNum, isThumb);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = context.getResources().getDrawable(R.drawable.stamp_star);
        }
        return result;
    }


}
