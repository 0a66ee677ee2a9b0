/*
 * Compares the server's advertised version name with the installed app's versionName. It also
 * exposes the server's force-update flag and a notify flag kept by VersionStore.
 */
package com.cf.common.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionChecker {

    NoticesResult serverInfo = null;
    VersionStore versionStore = null;
    /**
     * Stays 0.0.0 when the package info is not found or has no versionName.
     */
    String currentVersion = "0.0.0";

    public VersionChecker(Context aContext, NoticesResult result) {

        serverInfo = result;
        versionStore = new VersionStore(aContext);

        try {
            PackageInfo info = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.versionName != null) {
                currentVersion = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both versions must have exactly three dot-separated parts, else the result is false; parts
     * are compared as integers from first to last, and equal versions give false. Example: server
     * 1.10.0 against installed 1.9.3 gives true, since 10 > 9 in the second part. A non-numeric
     * part makes Integer.valueOf throw NumberFormatException.
     */
    public boolean isNewerVersionAvailable() {

        String serverVersion = (String) serverInfo.getVerInfo().get("vername");

        if (serverVersion == null || serverVersion.equals("")) {
            return false;
        }

        String[] serverVer = serverVersion.split("\\.");
        String[] nowVer = currentVersion.split("\\.");

        if (serverVer.length != 3)
            return false;
        if (nowVer.length != 3)
            return false;

        if (Integer.valueOf(serverVer[0]) > Integer.valueOf(nowVer[0])) {
            return true;
        } else if (Integer.valueOf(serverVer[0]) < Integer
                .valueOf(nowVer[0])) {
            return false;
        }

        if (Integer.valueOf(serverVer[1]) > Integer.valueOf(nowVer[1])) {
            return true;
        } else if (Integer.valueOf(serverVer[1]) < Integer
                .valueOf(nowVer[1])) {
            return false;
        }

        if (Integer.valueOf(serverVer[2]) > Integer.valueOf(nowVer[2])) {
            return true;
        } else if (Integer.valueOf(serverVer[2]) < Integer
                .valueOf(nowVer[2])) {
            return false;
        }

        return false;
    }

    public boolean isForceUpdate() {
        // Only the exact string "1" counts as a forced update.
        if ("1".equals(serverInfo.getVerInfo().get("forceverup"))) {
            return true;
        }
        return false;
    }

    public boolean shouldNotify() {
        if (versionStore.isNotifyPending()) {
            return true;
        }
        return false;
    }

    /**
     * Sets the stored notify flag to true with the current time, which shouldNotify then reports.
     */
    public void markNotified() {
        versionStore.setNotifyPending();
    }

}
