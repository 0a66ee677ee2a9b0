/*
 * Builds the explicit intent that asks Selene's service to import periods. It also gathers the
 * distinct start times of placeholder-stamp events within six months before a base time, newest
 * first.
 */
package com.privinex.calendar.connect;

import android.content.Context;
import android.content.Intent;

import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

/** Selene連携用のインテント作成と取り込み対象日付の取得 */
public class SeleneImportHelper {

	/**
	 * The caller must deliver this intent to a service; it names the component but sets no action.
	 */
	public static Intent createImportIntent(int importCode, long timeInMillis) {
    	Intent intent = new Intent();
    	// サービスの指定
        intent.setClassName("com.privinex.selene", "com.privinex.selene.PetattoToSeleneIntentService");
        // サービスに送信したいパラメータ
        intent.putExtra("period_import_code", importCode );
        intent.putExtra("period_start_date", timeInMillis);
        return intent;
	}
	public static ArrayList<Long> loadRecentStampDates(Context context, long base_time){
		final ArrayList<Long> list = new ArrayList<Long>();

		final Calendar start_cal;
		final Calendar end_cal;

		start_cal = Calendar.getInstance();
		end_cal = Calendar.getInstance();

		// The window is strictly after start and strictly before end. A base of zero or less uses
		// the current time. Adding minus six months clamps the day, so day 31 of month 8 moves to
		// the last day of month 2.
		if (base_time > 0) {
			end_cal.clear();
			end_cal.setTimeInMillis(base_time);
			start_cal.clear();
			start_cal.setTimeInMillis(base_time);
			start_cal.add(Calendar.MONTH, -6);
		} else {
			start_cal.add(Calendar.MONTH, -6);
		}

		// 指定スタンプのイベントから、期間内の開始日時を取得する
		try {
			ClosableScheduleIterator iter = Schedules.findSchedulesByStamp(
					context,
					Stamp.getPlaceholderStamp(context, context.getResources())
							.getId());
			EventRecord event = null;
			while (iter.hasNext()) {
				event = iter.next();
				if (event != null) {
					if (event.getStartCalendar().after(start_cal)
							&& event.getStartCalendar().before(end_cal)) {
						list.add(event.getStartCalendar().getTimeInMillis());
					}
				}
			}
			if(iter != null){
				iter.close();
			}
			// Sorting and then reversing gives descending order, newest first.
			Collections.sort(list);
			Collections.reverse(list);

			// 重複する日時を取り除く
			HashSet<Long> hashset = new HashSet<Long>();
			// Keeps the first copy of each value and removes later ones in place, so i advances
			// only on a new value.
			int i = 0;
			while(i < list.size()){
				if(!hashset.contains(list.get(i))){
					hashset.add(list.get(i));
					i++;
				}else{
					list.remove(i);
				}
			}

		} catch (Exception e) {
			// On any failure, the dates gathered so far are returned, possibly unsorted or with
			// duplicates.
			e.printStackTrace();
		}
		return list;
	}
}
