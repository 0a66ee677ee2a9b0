/*
 * When a session becomes active for a type and subtype, records that session in the stored day,
 * week and month activity values. The helper's updatePreference decides whether a new session
 * began. Only then is each period's value read back from preferences by its key, merged with the
 * current period by buildPeriodValue, and written through the helper. Failures are logged and
 * swallowed.
 */
package jp.co.weltalin.android.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * 新規セッション開始時に日・週・月ごとのアクティブ情報を更新する非同期処理
 * 
 */
class SessionActiveTask implements Runnable {

  final AnalyticsImpl analytics;
  final String type;
  final String subtype;

  SessionActiveTask(AnalyticsImpl that, String type, String subtype) {
    this.analytics = that;
    this.type = type;
    this.subtype = subtype;
  }

  @Override
  public void run() {
    try {
      // A missing space id is only reported; the session and period updates still run.
      if (!SensorUtil.isNotEmpty(analytics.spaceId)) {
        SensorUtil.logDebug("CONFIG_KEY_APP_SPACEIDオプションが指定されていないため、Analytics関連のログは送信できません。");
      }

      // アプリ、画面ごとセッション情報更新
      long activeTime = AnalyticsImpl.helper.updatePreference(type, subtype);
      // A returned time of zero means no new session started, so no period value is touched.
      if (activeTime != 0) {
        SensorUtil.logDebug("新規セッションが開始されました。滞在時間の計測を開始します。（type = " + type + ", subtype = " + subtype + "）");

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // activeTime is in seconds and Date expects milliseconds, so it is multiplied by 1000 as a
        // long. The same instant also feeds the week and month values below.
        String date = df.format(new Date(activeTime * 1000));
        String oDay = analytics.getPref(AnalyticsImpl.buildKey(type, subtype, 'd'));

        // The day, week and month steps repeat one pattern. They differ only in the key letter
        // ('d', 'w' or 'm') and in how the period string is formatted.
        String day = analytics.buildPeriodValue(date, oDay, 'd');
        AnalyticsImpl.helper.updateDayValue(type, subtype, day);

        String oWeek = analytics.getPref(AnalyticsImpl.buildKey(type, subtype, 'w'));

        String week = analytics.buildPeriodValue(analytics.formatWeek(Long.valueOf(activeTime * 1000)), oWeek, 'w');
        AnalyticsImpl.helper.updateWeekValue(type, subtype, week);

        df = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        date = df.format(new Date(activeTime * 1000));
        String oMonth = analytics.getPref(AnalyticsImpl.buildKey(type, subtype, 'm'));
        String month = analytics.buildPeriodValue(date, oMonth, 'm');
        AnalyticsImpl.helper.updateMonthValue(type, subtype, month);
      }
    } catch (Exception ex) {
      SensorUtil.logException("YSSensAnalytics.sessionActive", ex);
    }


  } // run
} // runnable
