/*
 * Turns a list of EventRecord objects into rows for the reminder dialog's ListView, each with a
 * stamp image, a title and a time range. The list given to the constructor is held as is and
 * indexed directly by position, and item ids are the positions themselves. Rows are inflated once
 * and then recycled through convertView.
 */
package com.privinex.calendar.reminder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.stamp.StampManager;
import com.privinex.calendar.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderScheduleAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<EventRecord> items = null;
	private Context context;

	/**
	 * コンストラクタ
	 * @param context コンテキスト・クラス
	 * @param items 表示対象アイテム
	 */
	public ReminderScheduleAdapter(Context context, ArrayList<EventRecord> items) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses the recycled row when the ListView supplies one. Every view below is set again,
		// so no value from an earlier record remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_schedule_recommend_list, null);
		}

		// 指定されたpositionの列に表示するデータを取得する
		EventRecord record = items.get(position);

		ImageView img = (ImageView) convertView.findViewById(R.id.schedule_recommend_list_stamp);

		if (record.getStamp() != null) {
			// Category 3000 stamps are drawn from a bitmap loaded through StampManager, cast to
			// BitmapDrawable, and a null bitmap falls back to the star. Other categories use the
			// stamp's resource id, and a record without a stamp also shows the star.
			if (record.getStamp().getCategory() == 3000) {
				Bitmap bm = ((BitmapDrawable)StampManager.getStampDrawable(context, record.getStamp().getOrdinal(), false)).getBitmap();
				if (bm != null) {
					img.setImageBitmap(bm);
				} else {
					// スター
					img.setImageResource(R.drawable.stamp_star);
				}
			} else {
				img.setImageResource(items.get(position).getStamp().getResourceId());
			}
		} else {
			// スター
			img.setImageResource(R.drawable.stamp_star);
		}

		// タイトルを表示
		String title = items.get(position).getTitle();
		TextView txt = (TextView) convertView.findViewById(R.id.schedule_recommend_list_title);
		// A null or empty title shows empty text in the empty-title color.
		if (title == null || "".equals(title)) {
			txt.setText("");
			txt.setTextColor(this.context.getResources().getColor(R.color.schedule_recommend_list_title_empty));
		} else {
			txt.setText(items.get(position).getTitle());
			txt.setTextColor(this.context.getResources().getColor(R.color.schedule_recommend_list_title));
		}

		// 時間を表示
		StringBuffer timeStr = new StringBuffer();
		if (record.getStartCalendar().get(Calendar.DATE) !=
					record.getEndCalendar().get(Calendar.DATE)) {
		}

		String startTime = DateUtil.formatTime(record.getStartCalendar().getTime(), null);
		String endTime = DateUtil.formatTime(record.getEndCalendar().getTime(), record);

		// An unspecified time shows --:--. For example, a record with a start time but no end time
		// reads the start time followed by " 〜 --:--". The end time is formatted with the record
		// passed in, the start time with null.
		if(record.isStartTimeSpecified()) {
			// 開始時間あり
			timeStr.append(startTime);
		} else {
			// 開始時間無し
			timeStr.append("--:--");
		}
		timeStr.append(" 〜 ");
		if(record.isEndTimeSpecified()) {
			// 終了時間あり
			timeStr.append(endTime);
		} else {
			// 終了時間無し
			timeStr.append("--:--");
		}

		TextView com = (TextView) convertView.findViewById(R.id.schedule_recommend_list_time);
		com.setText(timeStr.toString());
		// The time color depends only on whether a start time is set.
		if(record.isStartTimeSpecified()) {
			com.setTextColor(this.context.getResources().getColor(R.color.schedule_recommend_list_time));
		} else {
			// 時間無し
			com.setTextColor(this.context.getResources().getColor(R.color.schedule_recommend_list_time_empty));
		}

		return convertView;

	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

}
