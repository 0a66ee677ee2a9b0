/*
 * Adapter that builds one settings button cell per SettingsItem. getView chooses the background,
 * icon or version text, label and New badge from the item id. For ids 3, 5, 12 and 13 it then
 * shows an on/off status image, found by asking the weather, password, widget and notification
 * state. For id 3, when weather is off and the weather screen has not been seen, it also shows an
 * animated balloon. Every view it toggles is reset first, so a recycled cell carries over no stale
 * image, badge or animation.
 */
package com.privinex.calendar.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.view.PetacalTextView;
import com.privinex.calendar.weather.WeatherSettingActivity;
import com.privinex.calendar.alarm.NotificationPrefUtil;
import com.privinex.calendar.widget.WidgetLayoutIds;

import java.util.ArrayList;

public class SettingsGridAdapter extends BaseAdapter {

	private Context      context = null;
	private LayoutInflater inflater = null;
	private ArrayList<SettingsItem> items = null;

	public SettingsGridAdapter(Context context, ArrayList<SettingsItem> list) {
		//ArrayListは参照渡しらしい
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("SettingsGridAdapter", "getView start");
		// 引数を利用して、表示すべきデータを取得する
		if( convertView == null ){
			// レイアウトからviewを生成する
			convertView = inflater.inflate( R.layout.settings_grid, null);
		}

		//画像を変える
		FrameLayout button = (FrameLayout) convertView.findViewById( R.id.settings_button );
		// Ids 0 to 2 and every other id except 11 get the same top background, so only id 11 looks
		// different.
		if(items.get(position).getId() == 0 ||
				items.get(position).getId() == 1||
				items.get(position).getId() == 2 ){
			button.setBackgroundResource(R.drawable.settings_button_top);
		}else{
			if(items.get(position).getId() == 11){
				button.setBackgroundResource(R.drawable.settings_button_default_under);
			}else{
				//その他
				button.setBackgroundResource(R.drawable.settings_button_top);
			}
		}

		ImageView img = (ImageView) convertView.findViewById( R.id.settings_button_img );
		String s;
		// The image is shown and the version text hidden on every bind, because a recycled cell
		// may come from the version row, which reverses both.
		img.setVisibility(View.VISIBLE);
		convertView.findViewById( R.id.settings_version_text ).setVisibility(View.GONE);
		// Id 9 takes its image from the item's summaryResId instead of iconFor, so whoever builds
		// the item picks the picture.
		if(items.get(position).getId() == 9){

			img.setImageResource(items.get(position).getSummaryResId());
		}else if(items.get(position).getId() == 7){
			// Id 7 shows the installed versionName in place of an icon. If the package lookup
			// fails, the image and the text both stay hidden and only the label remains.
			img.setVisibility(View.GONE);
			PetacalTextView version = (PetacalTextView) convertView.findViewById( R.id.settings_version_text );
			PackageManager pm = context.getPackageManager();
			try {
				s = pm.getPackageInfo(context.getPackageName(), 0).versionName;
				version.setText(s);
				version.setVisibility(View.VISIBLE);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}else{
			// iconFor returns 0 for id 7 and for any id it does not list.
			img.setImageResource(this.iconFor(items.get(position).getId()));

		}


		TextView label  = (TextView) convertView.findViewById( R.id.settings_button_label );
		label.setText(items.get(position).getTitle());


		// The badge is set in both branches because a recycled cell may still show it from another
		// item.
		if(items.get(position).isNew()){
			button.findViewById( R.id.settings_button_new_label).setVisibility(View.VISIBLE);
		}else{
			button.findViewById( R.id.settings_button_new_label).setVisibility(View.GONE);
		}

		// Status and balloon are hidden and the balloon's animation cleared before the per-id
		// checks. This way only ids 3, 5, 12 and 13 show a status, and only id 3 can show the
		// balloon.
		button.findViewById( R.id.settings_status_label ).setVisibility(View.GONE);
		button.findViewById( R.id.settings_fukidasi_label ).clearAnimation();
		button.findViewById( R.id.settings_fukidasi_label ).setVisibility(View.GONE);
		if(items.get(position).getId() == 3){
			//ステータスラベル変更
			ImageView status  = (ImageView)button.findViewById( R.id.settings_status_label );
			ImageView balloon  = (ImageView)button.findViewById( R.id.settings_fukidasi_label );
			status.setVisibility(View.VISIBLE);
			// With weather on, the balloon stays hidden from the reset above.
			if(WeatherSettingActivity.isWeatherUsed(context)){
				status.setImageResource(R.drawable.setting_status_on);
			} else {
				status.setImageResource(R.drawable.setting_status_off);
				// The flag is written by SettingsPreferences.setSawWeatherView, and once it is
				// true the balloon no longer appears.
				if (SettingsPreferences.hasSeenWeatherView(context)) {
					balloon.setVisibility(View.GONE);
				} else {
					balloon.setVisibility(View.VISIBLE);
					balloon.setImageResource(R.drawable.setting_fukidasi);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.weather_fukidasi_translate);
					balloon.startAnimation(anim);
				}
			}
		}

		if(items.get(position).getId() == 12){
			ImageView status  = (ImageView)button.findViewById( R.id.settings_status_label );
			status.setVisibility(View.VISIBLE);
			// On as soon as at least one home-screen widget exists.
			if (WidgetLayoutIds.hasAnyWidget(context)) {
				status.setImageResource(R.drawable.setting_status_on);
			} else {
				status.setImageResource(R.drawable.setting_status_off);
			}
		}

		if(items.get(position).getId() == 13){
			ImageView status  = (ImageView)button.findViewById( R.id.settings_status_label );
			status.setVisibility(View.VISIBLE);
			if (new NotificationPrefUtil(context).isServiceEnabled()) {
				status.setImageResource(R.drawable.setting_status_on);
			} else {
				status.setImageResource(R.drawable.setting_status_off);
			}
		}

		if(items.get(position).getId() == 5){
			//ステータスラベル変更
			ImageView status  = (ImageView)button.findViewById( R.id.settings_status_label );
			status.setVisibility(View.VISIBLE);
			// Settings are loaded again each time this cell is bound, so the status follows the
			// latest stored password state.
			Settings2 settings = Settings2.load(context);

            // Off when no password is stored or its use is turned off; on only when both a
            // password exists and use is enabled.
            if( settings.getPassword(context) == null || !settings.isUsePassword(context) ){
				status.setImageResource(R.drawable.setting_status_off);
            }else{
				status.setImageResource(R.drawable.setting_status_on);
            }
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get( position );
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, not the SettingsItem id.
		return position;
	}

	/**
	 * Maps a SettingsItem id to its icon drawable. Id 7 and any unlisted id, such as 14, 19 or
	 * anything above 20, give 0.
	 */
	private int iconFor(int id) {
		int resource = 0;
		if (id == 0) {
			resource = R.drawable.setting_icon_01;
		} else if (id == 1) {
			resource = R.drawable.setting_icon_02;
		} else if (id == 2) {
			resource = R.drawable.setting_icon_03;
		} else if (id == 3) {
			resource = R.drawable.setting_icon_04;
		} else if (id == 4) {
			resource = R.drawable.setting_icon_05;
		} else if (id == 5) {
			resource = R.drawable.setting_icon_06;
		} else if (id == 6) {
			resource = R.drawable.setting_icon_07;
		} else if (id == 7) {
			// バージョン表示はアイコンなし
		} else if (id == 8) {
			resource = R.drawable.setting_icon_09;
		} else if (id == 10) {
			resource = R.drawable.setting_icon_10;

		} else if (id == 18) {
			resource = R.drawable.setting_icon_13;
		} else if (id == 9) {
			resource = R.drawable.ic_launcher;
		} else if (id == 11) {
			resource = R.drawable.widget_stamp_space70;
		} else if (id == 12) {
			resource = R.drawable.setting_icon_08;
		} else if (id == 13) {
			resource = R.drawable.setting_icon_notification;
		} else if (id == 15) {
			resource = R.drawable.setting_icon_12;
		} else if (id == 16) {
			resource = R.drawable.chatee_icon;
		} else if (id == 17) {
			resource = R.drawable.app_ycalendar;
		} else if (id == 20) {
			resource = R.drawable.setting_holiday_event;
		}
		return resource;

	}

}
