package com.privinex.calendar.util;

import android.util.Log;

import com.privinex.calendar.event.EventRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * 同一日判定
     * @param a 比較する日付
     * @param b 比較する日付
     * @return 同一日ならtrue、違うならfalse
     */
	public static boolean isSameDay(Calendar a, Calendar b) {
		// Fields are compared in each Calendar's own time zone, so the same instant held in two
		// zones can count as different days.
		return a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR) && a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
	}

    /**
     * 月初日判定
     * @param date Calendar
     * @return 月初日ならtrue
     */
	public static boolean isFirstDayOfMonth(Calendar date) {
		return date.get(Calendar.DAY_OF_MONTH) == 1;
	}

    /**
     * 1週目判定
     * @param date Calendar
     * @return 1～7ならtrue
     */
	public static boolean isWithinFirstWeek(Calendar date) {
		// True for days 1 through 7 of the month.
		return date.get(Calendar.DAY_OF_MONTH) < 8;
	}

    /**
     * 時分秒をクリア
     * @param cal Calendar
     */
	public static void clearTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

    /**
     * 関数　：月のシフト
     * @param cal シフトしたい日付
     * @param direction シフトする方向(1:次月 2:前月)
     */
	public static void shiftMonth(Calendar cal, int direction) {
		// 現在情報の取得
		int year = cal.get(Calendar.YEAR);
		// A direction of 1 moves forward one month and 2 moves back. Any other value keeps the
		// month but still resets the date to the 1st at 00:00.
		int month = cal.get(Calendar.MONTH);
		// 月によって分岐
		if (month == Calendar.DECEMBER && direction == 1) {
            // 12月は翌年の1月へ
			year++;
			month = Calendar.JANUARY;
		} else if (month == Calendar.JANUARY && direction == 2) {
            // 1月は前年の12月へ
			year--;
			month = Calendar.DECEMBER;
		} else if (direction == 1) {
            // それ以外の月
			month++;
		} else if (direction == 2) {
			month--;
		}

        // 変更後の年月を適用
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
        // Setting the day to 1 before any field is read stops a 31st from rolling over. For
        // example, Jan 31 shifted forward gives Feb 1, not Mar 3.
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // 時間帯を0:00:00にする
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

    /**
     * 週初めまで合わせる
     * @param calendar 対象
     * @param weekStart 週を始める値
     */
	public static void alignToWeekStart(Calendar calendar, int weekStart) {
        // 何曜日かを取得
		int i = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the date always moves back 0 to 6
		// days. With weekStart 2 (Monday), Sunday (1) moves back 6 days and Wednesday (4) moves
		// back 2.
		if (i < weekStart) {
            // 週初め曜日に合わせる
			calendar.add(Calendar.DATE, -(i - (weekStart - 7)));
		} else {
			calendar.add(Calendar.DATE, -(i - weekStart));
		}
	}

    /**
     * 分をミリ秒に変換
     * @param min 分
     * @return ミリ秒
     */
	public static long minutesToMillis(long min) {
		// min is a long, so the product is computed in long and does not overflow int.
		return min * 60 * 1000;
	}
	
    /**
     * 時間をミリ秒に変換
     * @param hour 時間
     * @return ミリ秒
     */
	public static long hoursToMillis(long hour) {
		return hour * 60 * 60 * 1000;
	}
	
	/**
     * 日数をミリ秒に変換
     * @param day 日数
     * @return ミリ秒
     */
	public static long daysToMillis(long day) {
		return day * 24 * 60 * 60 * 1000;
	}
	
	/**
     * ミリ秒を日数に変換
     * @param millis ミリ秒
     * @return 日数
     */
	public static int millisToDays(long millis) {
		// Truncates toward zero: 1.5 days in millis gives 1, and -1.5 days gives -1.
		return (int) (millis / 1000 / 60 / 60 / 24);
	}

    /**
     * フォーマットされた時刻を取得
     * 24時以降は24時間表記
     * @param aTime 登録時刻
     * @param aRecord イベント
     * @return フォーマットされた時刻
     */
	public static String formatTime(Date aTime, EventRecord aRecord) {
	    SimpleDateFormat format;
		// The hour text must be empty or numeric; otherwise parseInt throws NumberFormatException.
		if (aRecord != null && !aRecord.getHourText().equals("") && Integer.parseInt(aRecord.getHourText()) >= 24) {
            //24時を越える場合は、24時から数える
			format = new SimpleDateFormat("HH");
			int hour = Integer.parseInt(format.format(aTime));
			format = new SimpleDateFormat(":mm");
			// Example: hour text "25" with a time of 01:30 formats as "25:30".
			return Integer.toString(hour + 24) + format.format(aTime);
		} else {
			format = new SimpleDateFormat("HH:mm");
			return format.format(aTime);
		}
	}

    /**
     * 文字列から日時を取得する
     * @param date 文字列
     * @param format フォーマット
     * @return 日時
     * @throws ParseException 解析エラー
     */
	public static Date parseDate(String date, String format) throws ParseException {
		// A new SimpleDateFormat is built on each call with the default locale and time zone, so
		// no formatter is shared between threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.parse(date);
	}
	
	/**
	 * 引数のtargetTimeが現在時刻から何日差があるかを返す .
	 * 
	 * @param targetTime
	 *            現在時刻との差を求める時刻.
	 * @return 引数のtargetTimeが現在時刻から何日差があるかの数.
	 */
	public static int daysUntil(long targetTime) {
		long diffDays = 0;

		// 基準とする現在の時刻
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// nowTime is milliseconds since the epoch.
		final long nowTime = calendar.getTimeInMillis();

		// 1日の時間
		long oneDateTime = 24 * 60 * 60 * 1000;

		// oneDateTime is 86,400,000, one day in milliseconds, and the division truncates toward
		// zero.
		diffDays = (targetTime - nowTime) / oneDateTime;
		// These Log.d calls always run; they do not go through DebugLog.
		Log.d("DateUtil", "differenceDaysBetweenCurrentTime targetTime=" + targetTime);
		Log.d("DateUtil", "differenceDaysBetweenCurrentTime nowTime=" + nowTime);
		Log.d("DateUtil", "differenceDaysBetweenCurrentTime oneDateTime=" + oneDateTime);
		Log.d("DateUtil", "differenceDaysBetweenCurrentTime diffDays=" + diffDays);

		return (int) diffDays;
	}

}
