/*
 * Sends each push broadcast on to GcmIntentService, holding a wake lock until the service
 * completes it, and reports OK as the result. register() sends the registration id, with app and
 * device details, through RequestManager's notification key updater.
 */
package com.privinex.calendar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings.Secure;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.cf.common.android.a.RequestManager;

/**
 * Receives push messages and hands them to GcmIntentService under a wake lock, which the service
 * releases with completeWakefulIntent. register() sends the device's registration id to the push
 * platform.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // setComponent changes the received intent in place, so its action and extras reach the
        // service as they were.
        startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
        setResultCode(android.app.Activity.RESULT_OK);
    }

    public static void register(Context context, String registrationId) {
        RequestManager manager = RequestManager.getInstance();
        // The manager is set up with two empty strings, and the update's outcome goes to a
        // NoOpListener.
        manager.init("", "", context);
        manager.setListener(new NoOpListener());
        String version = "";
        try {
            // If the package info can't be read, the version stays empty and the update still goes
            // ahead.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.newNotificationKeyUpdater().updateNotificationKey("calendar", version,
                Secure.getString(context.getContentResolver(), Secure.ANDROID_ID), Build.DEVICE, registrationId,
                Build.MODEL, Build.VERSION.RELEASE, "1", "1", "1", "");
    }
}
