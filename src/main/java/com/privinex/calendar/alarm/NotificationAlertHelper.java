/*
 * Picks vibration or the app's alarm sound from the device ringer mode, either by setting up a
 * notification builder or by playing at once. Silent mode vibrates only when enableVibrateOnSilent
 * is set, and vibrate mode only when enableVibrate is set. Normal mode uses the sound. Any other
 * value, including the -1 from getRingerMode when the context or AudioManager is null, does
 * nothing. The sound URI comes from Settings2, and the vibration pattern is a fixed array.
 */
package com.privinex.calendar.alarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.privinex.calendar.Settings2;

@SuppressLint("NewApi")
public class NotificationAlertHelper {

    /**
     * 端末のマナーモード設定に従ってNotificationにバイブレーションまたは通知音を適用する
     */
    public static NotificationCompat.Builder applyAlert(Context context, NotificationCompat.Builder builder, boolean enableVibrate,
            boolean enableVibrateOnSilent) {

        switch (getRingerMode(context)) {
        case AudioManager.RINGER_MODE_SILENT:
            if (enableVibrateOnSilent) {
                builder.setVibrate(getVibratePattern());
            }
            break;

        case AudioManager.RINGER_MODE_VIBRATE:
            if (enableVibrate) {
                builder.setVibrate(getVibratePattern());
            }
            break;

        case AudioManager.RINGER_MODE_NORMAL:
            // getRingtoneUri returns null when the alarm sound is off or unset, and that null is
            // passed to the builder unchanged.
            builder.setSound(getRingtoneUri(context));
            break;
        }

        return builder;
    }

    /**
     * 端末のサイレントマナー設定に従ってバイブレーションまたはRingtoneを鳴らす
     */
    public static void playAlert(Context context, Ringtone ringtone, boolean enableVibrate,
            boolean enableVibrateOnSilent) {
        // Without a context there is no vibrator service to ask; getRingerMode would give -1
        // anyway.
        if (context == null)
            return;

        Vibrator vibrator;
        switch (getRingerMode(context)) {
        case AudioManager.RINGER_MODE_SILENT:
            if (enableVibrateOnSilent) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // hasVibrator exists only from API 11, so older devices get only the null check.
                if (Build.VERSION.SDK_INT >= 11) {
                    if (vibrator != null && vibrator.hasVibrator()) {
                        // Repeat index -1 plays the pattern once instead of looping.
                        vibrator.vibrate(getVibratePattern(), -1);
                    }
                } else {
                    if (vibrator != null) {
                        vibrator.vibrate(getVibratePattern(), -1);
                    }
                }
            }
            break;

        case AudioManager.RINGER_MODE_VIBRATE:
            if (enableVibrate) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= 11) {
                    if (vibrator != null && vibrator.hasVibrator()) {
                        vibrator.vibrate(getVibratePattern(), -1);
                    }
                } else {
                    if (vibrator != null) {
                        vibrator.vibrate(getVibratePattern(), -1);
                    }
                }
            }
            break;

        case AudioManager.RINGER_MODE_NORMAL:
            // ringtone is null when getRingtone found no URI, so normal mode then stays quiet.
            if (ringtone != null) {
                ringtone.play();
            }
            break;
        }
    }

    /**
     * Rigntoneを止める
     */
    public static void stopRingtone(Ringtone ringtone) {
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    /**
     * Ringtoneを取得する
     */
    public static Ringtone getRingtone(Context context) {
        Ringtone ringtone = null;
        if (context != null) {
            Uri uri = getRingtoneUri(context);
            // A null URI means the alarm sound is off or has no stored value.
            if (uri != null) {
                ringtone = RingtoneManager.getRingtone(context, uri);
            }
        }

        return ringtone;
    }

    /**
     * 端末のサイレントマナー設定を取得する
     */
    private static int getRingerMode(Context context) {
        if (context == null) {
            // -1 matches none of the RINGER_MODE cases, so callers fall through their switch
            // untouched.
            return -1;
        } else {

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return (audioManager == null) ? -1 : audioManager.getRingerMode();
        }
    }

    /**
     * アプリのアラーム音設定のRingtoneのURIを取得する
     */
    private static Uri getRingtoneUri(Context context) {
        if (context != null) {
            Settings2 settings = Settings2.load(context);
            if (settings != null) {
                if (settings.isAlarmSoundOn(context)) {
                    String soundUriStr = settings.getAlarmUri();
                    // An empty stored string counts as unset, the same as null.
                    if ((soundUriStr != null) && (soundUriStr.length() > 0)) {
                        return Uri.parse(soundUriStr);
                    }
                }
            }
        }

        return null;
    }

    /**
     * 振動パターンの配列を返す
     */
    private static long[] getVibratePattern() {
        // Entries alternate off and on times in milliseconds, starting with an off delay: no wait,
        // buzz 500, pause 200, buzz 200, pause 200, buzz 500, about 1.6 s in all; a new array is
        // built on each call.
        return new long[] {0, 500, 200, 200, 200, 500};
    }
}
