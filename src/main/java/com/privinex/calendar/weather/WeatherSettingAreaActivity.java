/*
 * First step of the weather area setting, listing prefectures from a string-array resource as
 * buttons. Tapping one opens WeatherSettingCityActivity. When that screen returns RESULT_OK, this
 * one passes the result intent on to its own caller and closes. The back key cancels instead.
 */
package com.privinex.calendar.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.settings.BaseSettingsActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class WeatherSettingAreaActivity extends BaseSettingsActivity {

	/**
	 * Static, and set in onCreate before showItems runs, because createButton inflates every row
	 * through it.
	 */
	private static LayoutInflater inflater;
	static boolean areaLoaded;
	static boolean cityLoaded;

	LinkedHashMap<String, String> prefectureMap = null;
	LinkedHashMap<String, String> cityMap = null;
	LinkedList<String> prefectureCodes = null;
	LinkedList<String> prefectureNames = null;

	boolean pendingResult = false;
	boolean selectionMade = false;
	boolean backPressed = false;
	boolean finishing = false;

	static {
		areaLoaded = false;
		cityLoaded = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The header button finishes without calling setResult, so the caller sees
		// RESULT_CANCELED.
		findViewById(R.id.header_back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		WeatherSettingAreaActivity.inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		showItems(readEntries(R.array.prefecture));
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	private ArrayList<TextPair> readEntries(int prefectureArray) {

		ArrayList<TextPair> prefectures = new ArrayList<TextPair>();
		String[] entries = getResources().getStringArray(prefectureArray);
		for (String entry : entries) {
			// Splitting at the first comma only lets the second part contain commas, so "a,b,c"
			// gives "a" and "b,c". An entry without a comma throws IllegalStateException, which
			// fails onCreate.
			String[] parts = entry.split(",", 2);
			if (parts.length != 2) {
				throw new IllegalStateException("Invalid preference value: "
						+ entry);
			}
			// The second part goes first into TextPair. createButton shows item.value as the label
			// and sends item.key as the prefecture code.
			prefectures.add(new TextPair(parts[1], parts[0]));
		}
		return prefectures;
	}

	@Override
	protected int contentViewId() {
		return R.layout.weather_area_activity;
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryWrapper.startSession(getApplicationContext());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryWrapper.endSession(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showItems(ArrayList<TextPair> items) {
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu_items);
		// Clearing first means a repeated call replaces the rows instead of adding to them.
		menu.removeAllViews();

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {

				menu.addView(createButton(items.get(i), false,
						R.layout.settings_button));
			}
		}
	}

	public ViewGroup createButton(final TextPair item, boolean themeCurrent,
			int layoutId) {
		ViewGroup button = (ViewGroup) WeatherSettingAreaActivity.inflater
				.inflate(layoutId, null);

		TextView txtLabel = (TextView) button
				.findViewById(R.id.settings_button_label);
		txtLabel.setText(item.value);

		ImageView imgIcon = (ImageView) button
				.findViewById(R.id.settings_button_img);
		imgIcon.setImageResource(R.drawable.settings_arrow);

		button.findViewById(R.id.settings_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The city screen receives the "pref" and "name" extras and finishes at
						// once if "pref" is missing. Request code 1 routes its result back to
						// onActivityResult.
						Intent widgetIntent = new Intent(
								WeatherSettingAreaActivity.this,
								WeatherSettingCityActivity.class);
						widgetIntent.putExtra("pref", item.key); // 都道府県コード
						widgetIntent.putExtra("name", item.value); // 都道府県名
						startActivityForResult(widgetIntent, 1);
					}
				});

		return button;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		// 市区町村選択画面の戻り値
		case 1:
			// Only RESULT_OK closes this screen too, so a cancelled city screen leaves the
			// prefecture list open.
			if (resultCode == RESULT_OK) {
				findViewById(R.id.content_view).setVisibility(View.GONE);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back always returns RESULT_CANCELED with an empty intent, while any other key goes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			setResult(RESULT_CANCELED, it);
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
}
