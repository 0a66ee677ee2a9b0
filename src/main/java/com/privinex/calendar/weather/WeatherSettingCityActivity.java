/*
 * Second step of the weather area setting: shows the cities of one prefecture and saves the chosen
 * one. The prefecture code from the "pref" extra names an asset whose "item" entries become
 * buttons. A tap stores the prefecture name and the city code through WeatherManager, then returns
 * RESULT_OK and finishes, which also closes the prefecture screen.
 */
package com.privinex.calendar.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.settings.BaseSettingsActivity;
import com.privinex.calendar.util.AssetReader;
import com.privinex.calendar.util.XmlUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class WeatherSettingCityActivity extends BaseSettingsActivity {

	private static LayoutInflater inflater;

	LinkedHashMap<String, String> cityMap;
	LinkedHashMap<String, String> cityNameMap;
	LinkedList<String> cityCodes;
	LinkedList<String> cityNames;

	boolean pendingAction;
	boolean resumed;
	boolean created;
	boolean destroyed;

	static {
		// Assigns static fields declared further down. Those declarations have no initializers, so
		// these values stand.
		saving = false;
		cityLoaded = false;
	}

	// 都道府県名
	String prefectureName = null;

	static boolean cityLoaded;

	static boolean saving;

	String prefectureCode = null;

	public WeatherSettingCityActivity() {
		cityMap = null;
		cityNameMap = null;
		cityCodes = null;
		cityNames = null;
		pendingAction = false;

		resumed = false;
		created = false;
		destroyed = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		prefectureCode = intent.getStringExtra("pref");
		prefectureName = intent.getStringExtra("name");

		// Without a prefecture code there is nothing to list, so the screen closes. The return
		// keeps the rest of onCreate from running with a null code.
		if (prefectureCode == null) {
			finish();
			return;
		}

		// The header button finishes without a result, so the prefecture screen sees
		// RESULT_CANCELED and stays open.
		findViewById(R.id.header_back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		WeatherSettingCityActivity.inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The prefecture code string is passed as the asset name, and each "item" value in that
		// XML must hold two comma-separated parts.
		String xml = AssetReader.readAssetText(this, prefectureCode);
		List<String> prefList = XmlUtil.getDataList(xml, "item");

		showItems(readEntries(prefList));
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	private ArrayList<LabelPair> readEntries(List<String> prefectureList) {

		ArrayList<LabelPair> prefectures = new ArrayList<LabelPair>();
		for (String entry : prefectureList) {
			// Splits at the first comma only, so "a,b,c" gives "a" and "b,c". A value without a
			// comma throws IllegalStateException and fails onCreate.
			String[] parts = entry.split(",", 2);
			if (parts.length != 2) {
				throw new IllegalStateException("Invalid preference value: "
						+ entry);
			}
			// LabelPair receives the second part first. createButton shows item.link as the label
			// and saves item.title as the city code.
			prefectures.add(new LabelPair(parts[1], parts[0]));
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

	private void showItems(ArrayList<LabelPair> items) {
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu_items);
		menu.removeAllViews();

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {

				menu.addView(createButton(items.get(i), false,
						R.layout.settings_button));
			}
		}
	}

	public ViewGroup createButton(final LabelPair item, boolean themeCurrent,
			int layoutId) {
		ViewGroup button = (ViewGroup) WeatherSettingCityActivity.inflater
				.inflate(layoutId, null);

		TextView txtLabel = (TextView) button
				.findViewById(R.id.settings_button_label);

		txtLabel.setText(item.link);

		button.findViewById(R.id.settings_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both saveSetting calls run before setResult and finish, ahead of the
						// prefecture screen seeing RESULT_OK. prefectureName is null when the
						// "name" extra was absent, and it is passed on as is.
						FlurryWrapper.logEvent("EVENT_WEATHER_AREA_SAVE");
						WeatherManager.saveSetting(getApplicationContext(),
								"pref_name", prefectureName);
						WeatherManager.saveSetting(getApplicationContext(),
								"code", item.title);
						Intent it = new Intent();
						setResult(RESULT_OK, it);
						finish();
					}
				});

		return button;
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back always cancels with an empty intent, which leaves the prefecture list open. Any
		// other key goes to the superclass.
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
