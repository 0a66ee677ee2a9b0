/*
 * Turns incoming GCM push intents into actions. Each payload string has the form "code,text": the
 * numeric code picks what happens, and the text becomes the body of a notification. One code only
 * clears a widget preference, and another is dropped without any notification. The other codes
 * build an Intent for an activity, with how-to extras that partly depend on whether the default
 * locale is Japanese, and wrap it in a PendingIntent that opens when the notification is tapped.
 */
package com.privinex.calendar;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.howto.HowToActivity;
import com.privinex.calendar.settings.NotificationSettingActivity;
import com.privinex.calendar.settings.WidgetSettingActivity;
import com.privinex.calendar.widget.WidgetPrefs;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Locale;

public class GcmIntentService extends IntentService {
    /**
     * Codes matched against the leading number of a push payload; values 100 to 110 each select
     * one branch in onHandleIntent, and any other number takes the fallback branch.
     */
    private final int widgetUpdateCode = 100;
    private final int howToTypeSevenCode = 101;
    private final int howToTypeFourCode = 102;
    private final int widgetSettingsCode = 103;
    private final int howToTypeEightCode = 104;
    private final int howToTypeNineCode = 105;
    private final int howToTypeSixCode = 106;
    private final int bootPushCode = 107;
    private final int howToTypeThreeCode = 108;
    private final int ignoreCode = 109;
    private final int notificationSettingsCode = 110;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Only intents with extras, a non-null GCM message type and a "message" string are
        // processed; anything else goes straight to the completion call at the end.
        if (extras != null && messageType != null) {
            String msg = extras.getString("message");
            if (msg != null) {
                Log.d("GcmIntentService", "messageType: " + messageType + ",received message:" + msg);

                Context context = getApplicationContext();
                String message;
                final int notifyCode;
                try {
                    // The payload is comma-separated: "104,Hello" gives code 104 and text "Hello";
                    // "abc,Hello" throws NumberFormatException and "104" alone throws
                    // ArrayIndexOutOfBoundsException, and either one logs the error and returns.
                    // Only the second field is used, so "104,Hi,there" gives the text "Hi".
                    notifyCode = Integer.parseInt(msg.split(",")[0]);
                    message = msg.split(",")[1];
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    FlurryWrapper.logError("GcmIntentService", "onMessage", e);
                    e.printStackTrace();
                    GCMBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }

                // The widget-update code posts no notification; it only calls clearRecommendOff on
                // the widget preferences.
                if (notifyCode == widgetUpdateCode) {
                    WidgetPrefs prefs = new WidgetPrefs(context);
                    prefs.clearRecommendOff();
                } else {
                    Intent main = new Intent();
                    if (notifyCode == howToTypeSevenCode) {
                        main.setClass(context, HowToActivity.class);
                        main.putExtra("type", 7);
                        main.putExtra("next_class", 5);
                        // Locale.JAPAN is ja_JP and Locale.JAPANESE is plain ja, so either default
                        // locale counts as Japanese here; Japanese users get two how-to pages,
                        // others one.
                        if (Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault()))
                            main.putExtra("page_count", 2);
                        else
                            main.putExtra("page_count", 1);
                    } else if (notifyCode == widgetSettingsCode) {
                        main.setClass(context, WidgetSettingActivity.class);
                    } else if (notifyCode == howToTypeFourCode) {
                        main.setClass(context, HowToActivity.class);
                        main.putExtra("type", 4);
                        main.putExtra("next_class", 4);
                        main.putExtra("page_count", 2);
                    } else if (notifyCode == howToTypeEightCode) {
                        // Japanese locales get how-to type 8; other locales skip the how-to and
                        // open BootActivity as a push launch instead.
                        if (Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())) {
                            main.setClass(context, HowToActivity.class);
                            main.putExtra("type", 8);
                            main.putExtra("next_class", 3);
                            main.putExtra("page_count", 2);
                        } else {
                            main.setClass(context, BootActivity.class);
                            main.putExtra("src", "PUSH");
                        }
                    } else if (notifyCode == howToTypeNineCode) {
                        main.setClass(context, HowToActivity.class);
                        if (Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())) {
                            main.putExtra("type", 9);
                            main.putExtra("next_class", 3);
                            main.putExtra("page_count", 1);
                        } else {
                            // This second setClass replaces the HowToActivity target set above, so
                            // non-Japanese users reach BootActivity with only the src extra.
                            main.setClass(context, BootActivity.class);
                            main.putExtra("src", "PUSH");
                        }
                    } else if (notifyCode == howToTypeSixCode) {
                        main.setClass(context, HowToActivity.class);
                        main.putExtra("type", 6);
                        main.putExtra("next_class", 2);
                        main.putExtra("page_count", 1);
                    } else if (notifyCode == bootPushCode) {
                        main.setClass(context, BootActivity.class);
                        main.putExtra("src", "PUSH");
                    } else if (notifyCode == howToTypeThreeCode) {
                        main.setClass(context, HowToActivity.class);
                        main.putExtra("type", 3);
                        main.putExtra("next_class", 0);
                        main.putExtra("page_count", 1);
                    } else if (notifyCode == ignoreCode) {
                        // The ignore code ends handling here and posts nothing, but it still
                        // completes the intent first.
                        GCMBroadcastReceiver.completeWakefulIntent(intent);
                        return;
                    } else if (notifyCode == notificationSettingsCode) {
                        main.setClass(context, NotificationSettingActivity.class);
                    } else {
                        // Unrecognised codes, for example 999, open BootActivity and, unlike the
                        // boot-push code, also set notification_tap to 1.
                        main.setClass(context, BootActivity.class);
                        main.putExtra("notification_tap", 1);
                        main.putExtra("src", "PUSH");
                    }

                    // Request code 0 with FLAG_UPDATE_CURRENT means an existing pending intent for
                    // the same target has its extras replaced by this one's, so a tap carries the
                    // latest extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                    builder.setContentTitle(context.getString(R.string.app_name));
                    builder.setContentText(message);
                    builder.setSmallIcon(R.drawable.notification_icon);
                    builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);

                    NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(context);
                    // Notification id 0 is shared by every push, so each new notification replaces
                    // the one still showing instead of stacking.
                    mNotificationManagerCompat.notify(0, builder.build());
                }
            }
        }
        // Every path through this method calls completeWakefulIntent exactly once: the
        // parse-failure and ignore branches call it before returning, and all others arrive here.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
