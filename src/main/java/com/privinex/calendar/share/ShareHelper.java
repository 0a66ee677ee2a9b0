/*
 * Builds share texts and the Android intents that send them to installed apps. getShareTargets
 * checks a fixed list of package names and returns the installed ones in list order, plus a final
 * "others" entry. The package name of a chosen entry then goes to createShareIntent, which picks
 * an explicit or implicit ACTION_SEND intent for it. The two build methods produce the message
 * bodies, one promoting the app and one describing a calendar event, and each ends with download
 * links. prepareStamps and isAppInstalled are standalone helpers over stamp preferences and the
 * package manager.
 */
package com.privinex.calendar.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import com.privinex.calendar.R;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.stamp.StampPreferences;
import com.privinex.calendar.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShareHelper {

    /**
     * Platform line separator, used between every line of the share texts.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * The order here is the order of getShareTargets' result, and each entry is looked up by its
     * exact package name.
     */
    private static String[] SHARE_APP_PACKAGES = new String[] {
            "jp.naver.line.android", "com.facebook.katana", "com.twitter.android",
            "jp.ne.biglobe.twipple", "jp.ne.biglobe.twipple_pro", "com.echofon",
            "com.levelup.touiteur", "net.sinproject.android.tweecha",
            "net.sinproject.android.tweecha.prime", "jp.jig.jigtwi.android", 
            "com.handlerexploit.tweedle", "jp.r246.twicca",
            "com.handmark.tweetcaster", "com.kakao.talk", "com.google.android.gm"
        };

    /**
     * Indexed by Calendar.DAY_OF_WEEK modulo 7. SUNDAY is 1 and SATURDAY is 7, so Saturday maps to
     * index 0 and Sunday to 1; for example, Monday (2) gives "Mon".
     */
    private static String[] WEEKDAY_NAMES = new String[] { "Sat", "Sun", "Mon", "Tue", "Wed", "Thu",
            "Fri" };

    public static String buildAppShareText(Context context) {
        StringBuffer stringBuffer = new StringBuffer();
        // The share_mail string is formatted with the app name and followed by a blank line before
        // the links.
        stringBuffer.append(context.getString(R.string.share_mail,
                context.getString(R.string.app_name)) + LINE_SEPARATOR + LINE_SEPARATOR);
        // Appends one labeled link block per platform, each followed by separators.
        stringBuffer
                .append("Android"
                        + LINE_SEPARATOR
                        + "https://play.google.com/store/apps/details?id=com.privinex.calendar&referrer=petacal_friend"
                        + LINE_SEPARATOR + LINE_SEPARATOR)
                .append("iPhone" + LINE_SEPARATOR + "http://bit.ly/1023Z2u" + LINE_SEPARATOR);

        return stringBuffer.toString();
    }

    public static String buildScheduleShareText(Context context, EventRecord eventRecord) {
        StringBuffer stringBuffer = new StringBuffer();
        // The date line is year/month/day plus the weekday, without padding. MONTH is zero-based,
        // so a March start (2) prints as 3.
        String dateString = eventRecord.getStartCalendar().get(Calendar.YEAR) + "/"
                + (eventRecord.getStartCalendar().get(Calendar.MONTH) + 1) + "/"
                + eventRecord.getStartCalendar().get(Calendar.DATE) + " "
                + WEEKDAY_NAMES[eventRecord.getStartCalendar().get(Calendar.DAY_OF_WEEK) % 7];
        dateString += LINE_SEPARATOR;
        stringBuffer.append(dateString);

        // The time range is added only for events with a start time. The start is formatted with a
        // null second argument and the end with the record itself.
        if (eventRecord.isStartTimeSet()) {
            stringBuffer.append(DateUtil.formatTime(eventRecord.getStartCalendar().getTime(), null)
                    + "〜");
            stringBuffer.append(DateUtil.formatTime(eventRecord.getEndCalendar().getTime(),
                    eventRecord) + LINE_SEPARATOR);
        }
        // A null or empty title falls back to the share_schedule_notitle string, so the title line
        // is never blank.
        if (eventRecord.getTitle() == null || "".equals(eventRecord.getTitle())) {
            stringBuffer.append(context.getString(R.string.share_schedule_notitle) + LINE_SEPARATOR);
        } else {
            stringBuffer.append(eventRecord.getTitle() + LINE_SEPARATOR);
        }
        // The content gets no separator of its own; the two separators appended next end it and
        // leave a blank line.
        if (eventRecord.getContent() != null && !"".equals(eventRecord.getContent())) {
            stringBuffer.append(eventRecord.getContent());
        }

        stringBuffer
                .append(LINE_SEPARATOR + LINE_SEPARATOR)
                .append(context.getString(R.string.share_schedule_text) + LINE_SEPARATOR)
                .append("Android"
                        + LINE_SEPARATOR
                        + "https://play.google.com/store/apps/details?id=com.privinex.calendar&referrer=petacal_friend"
                        + LINE_SEPARATOR + LINE_SEPARATOR)
                .append("iPhone" + LINE_SEPARATOR + "http://bit.ly/1023Z2u" + LINE_SEPARATOR);

        return stringBuffer.toString();
    }

    /**
     * A package that is not installed throws NameNotFoundException and is skipped, so an empty
     * list means none of the listed apps is present.
     */
    public static ArrayList<ShareTarget> getShareTargets(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<ShareTarget> matchList = new ArrayList<ShareTarget>();
        for (String packageString : SHARE_APP_PACKAGES) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageString, 0);
                matchList.add(new ShareTarget(pm.getApplicationIcon(info),
                        (String) pm.getApplicationLabel(info), info.packageName));
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Add an "others" entry when at least one known app is installed
        if (matchList.size() > 0) {
            // The "others" entry uses a system icon and the package name "others", which
            // createShareIntent maps to a plain text intent.
            matchList.add(new ShareTarget(
                    context.getResources().getDrawable(android.R.drawable.ic_menu_more), context
                            .getString(R.string.share_application_others), "others"));
        }

        return matchList;
    }

    /**
     * packageString must not be null, since equals is called on it. Unknown package names fall
     * through to createGenericIntent.
     */
    public static Intent createShareIntent(Context context, String packageString, String body,
            String subject) {
        Intent intent = null;

        if (packageString.equals("jp.naver.line.android")) {
            intent = createLineIntent(context, body, subject);
        } else if (packageString.equals("com.google.android.gm")) {
            intent = createGmailIntent(body, subject);
        } else if (packageString.equals("others") || packageString.equals("other")) {
            // Both "others" and "other" give an intent with no target component, so the system
            // lets the user pick a handler.
            intent = createTextIntent(body, subject);
        } else {
            intent = createGenericIntent(context, packageString, body);
        }

        return intent;
    }

    /**
     * When no matching activity is found, the intent gets no class name and stays implicit.
     */
    private static Intent createGenericIntent(Context context, String packageString, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // Target the first activity of the requested package that handles the share
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
        // which are the ones startActivity could launch for this implicit intent.
        List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo activity : resolved) {
            if (packageString.equals(activity.activityInfo.packageName)) {
                intent.setClassName(activity.activityInfo.packageName, activity.activityInfo.name);
                break;
            }
        }

        return intent;
    }

    /**
     * Uses the same resolution as createGenericIntent, with the package fixed to the first entry
     * of SHARE_APP_PACKAGES.
     */
    private static Intent createLineIntent(Context context, String body, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            if ("jp.naver.line.android".equals(info.activityInfo.packageName)) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                break;
            }
        }

        return intent;
    }

    /**
     * Names the compose activity directly, so no package query runs. Unlike the generic and
     * fixed-package builders, it carries the subject as well as the body.
     */
    private static Intent createGmailIntent(String body, String subject) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

        return intent;
    }

    /**
     * Public, so callers can build an untargeted share that carries both subject and text.
     */
    public static Intent createTextIntent(String body, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("text/plain");

        return intent;
    }

    /**
     * Returns true exactly when the package manager knows the package. A missing package logs a
     * stack trace and yields false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean flag = false;

        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            flag = true;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * スタンプ履歴の上限が45未満の場合は増やす
     */
    public static void prepareStamps (Context context) {
        StampPreferences stampPreferences = new StampPreferences(context);
        // Makes one increaseHistoryMax call per invocation, and only while the stored maximum is
        // below 45.
        if (stampPreferences.getHistoryMax() < 45) {
            stampPreferences.increaseHistoryMax();
        }
    }
}
