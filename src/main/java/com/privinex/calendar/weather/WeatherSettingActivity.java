/*
 * Lets the user choose a weather forecast area, either by a location fix or by a separate
 * area-picker screen, and switch the forecast on or off. onCreate loads prefecture lists from
 * resources before it builds the buttons, because the area label looks names up in them. The
 * location path is retryGps, then requestLocation and startLocationRequest, which starts a timeout
 * timer before asking for a fix. Each result path calls stopLocationWait and posts its UI work to
 * mainHandler. The chosen area is stored through WeatherManager under "pref_name" and "code", and
 * a non-empty "code" is what hasAreaSet treats as a configured area.
 */
package com.privinex.calendar.weather;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.settings.BaseSettingsActivity;
import com.privinex.calendar.settings.SettingsPreferences;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.AssetReader;
import com.privinex.calendar.util.XmlUtil;
import com.privinex.calendar.widget.WidgetIntents;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WeatherSettingActivity extends BaseSettingsActivity {
	/**
	 * Milliseconds counted by the timeout timer task; it is advanced on the timer thread and reset
	 * to 0 by startTimer and stopLocationWait.
	 */
	public long elapsedMillis;
	private ProgressDialog progressDialog = null;

	/**
	 * Set when the GPS button is tapped; stopLocationWait, onResume and showGpsErrorDialog clear
	 * it.
	 */
	boolean gpsRequesting = false;
	/**
	 * Ensures only the first location fix of a request starts a weather fetch; stopLocationWait
	 * clears it so the next request can proceed.
	 */
	boolean locationReceived = false;
	boolean hasPrefecture = false;
	boolean hasArea = false;

	/**
	 * Handler on the main looper, created in onCreate; timer and callback code post UI work
	 * through it.
	 */
	static Handler mainHandler;

	/**
	 * Static, so it belongs to the class rather than one instance; non-null only while a location
	 * wait is running, which is how stopLocationWait knows whether to cancel it.
	 */
	private static Timer timer;
	private LocationFinder networkHelper;

	/**
	 * Prefecture name to asset file name, in resource order, with the "not selected" label first;
	 * loadAreas reads its values.
	 */
	private static LinkedHashMap<String, String> prefectureMap = null;
	/**
	 * Area name to location code for the prefecture loaded most recently; loadAreas replaces it on
	 * each call.
	 */
	private static LinkedHashMap<String, String> areaMap = null;

	LinkedList<String> prefectureNames = null;
	LinkedList<String> areaNames = null;

	/**
	 * Launch flags read from the starting intent: listFlag picks the activation dialog over a
	 * toast, reminderFlag suppresses the fetch in onPause, and areaFlag opens the area picker at
	 * once.
	 */
	boolean listFlag = false;
	boolean reminderFlag = false;
	boolean areaFlag = false;

	CheckBox useWeatherCheckBox;

	View weatherSettingButton;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Intent intent = getIntent();
			listFlag = intent.getBooleanExtra("listflg", false);
			reminderFlag = intent.getBooleanExtra("reminderflg", false);
			areaFlag = intent.getBooleanExtra("areaflg", false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Looper looper = getMainLooper();
		// Must exist before any setup or timer code posts to it.
		mainHandler = new Handler(looper);

		networkHelper = new LocationFinder();
		// The prefecture map and names must be loaded before setupAreaButton, because getAreaLabel
		// iterates prefectureNames and loadAreas reads prefectureMap.
		prefectureMap = loadPrefectureMap(R.array.prefecture);
		prefectureNames = loadPrefectureNames(R.array.prefecture);

		setupGpsButton();
		setupAreaButton();
		setupGuideButton();
		setupWeatherSetting();

		findViewById(R.id.header_back_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Result code 3 tells the caller that the activity closed with weather
						// left off; the hardware back key in onKeyDown does the same.
						if (!useWeatherCheckBox.isChecked()) {
							Intent intent = new Intent();
							setResult(3, intent);
						}
						finish();
					}
				});

		// お天気を見たフラグを設定
		SettingsPreferences.setSawWeatherView(getApplicationContext());

		if (areaFlag) {
			Intent intent = new Intent(this, WeatherSettingAreaActivity.class);
			// Request code 1 is the one onActivityResult handles, so the label and checkbox
			// refresh when the picker returns RESULT_OK.
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 天気予報が使用されるかの取得
	 *
	 * @param context
	 *            コンテキスト
	 *
	 */
	public static boolean isWeatherUsed(final Context context) {
		// Uses the same preference file and key as setWeatherUsed; it returns false until a value
		// has been saved.
		SharedPreferences prefs = context.getSharedPreferences("calendar_weather_setting", Context.MODE_PRIVATE);
		return prefs.getBoolean("weather_used", false);
	}

	/**
	 * 天気予報使用を設定する
	 *
	 * @param context
	 * @param value 天気予報を使う:{@code true}、使わない:{@code false}
	 */
	public static void setWeatherUsed(final Context context, final boolean value) {
		SharedPreferences prefs = context.getSharedPreferences("calendar_weather_setting", Context.MODE_PRIVATE);
		// commit writes synchronously, so isWeatherUsed sees the new value as soon as this call
		// returns.
		prefs.edit().putBoolean("weather_used", value).commit();
	}

	@Override
	public void onPause() {
		// When weather is on and the screen was not opened from a reminder, leaving the screen
		// stores an activation date of 0L and starts an async fetch for the current time.
		if (useWeatherCheckBox.isChecked() && !reminderFlag) {
			WeatherReceiver.storeActivationDate(this, 0L);

			WeatherApiClient.fetchAsync(this, Calendar.getInstance());
		}
		// Stops any pending location wait so the timer does not run or show dialogs after the
		// screen is left.
		stopLocationWait();
		super.onPause();
	}

	/**
	 * 都道府県ごとのエリア情報をロード<br>
	 *
	 * @param selectedNames
	 */
	private void loadAreas(final String selectedNames) {
		// hasArea is reset here and set again only by getAreaLabel when a stored code matches an
		// area.
		hasArea = false;

		if (selectedNames != null && selectedNames.length() > 0) {
			// The prefecture name selects an asset file through prefectureMap; each "item" entry
			// in that XML is expected to read "name,code".
			List<String> areaNameCodeList = XmlUtil.getDataList(AssetReader
					.readAssetText(this,
							prefectureMap.get(selectedNames)),
					"item"
							);

			areaMap = buildAreaMap(areaNameCodeList);
			areaNames = buildAreaNames(areaNameCodeList);
		} else {
			// エリア未選択時
			areaMap = new LinkedHashMap<String, String>();
			areaMap.put(getString(R.string.not_select), "");
			areaNames = new LinkedList<String>();
			areaNames.add(getString(R.string.not_select));
		}

	}

	/**
	 * エリア情報名と地点コードのMapを作成<br>
	 *
	 * @param areaNameCodeList
	 * @return
	 */
	private LinkedHashMap<String, String> buildAreaMap(
			List<String> areaNameCodeList) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// The "not selected" entry comes first and maps to an empty code, so the map order matches
		// buildAreaNames. For items "A,101" and "B,102" the result is {not-selected:"", A:"101",
		// B:"102"}.
		map.put(getString(R.string.not_select), "");
		if (areaNameCodeList != null) {
			for (String areaNameCode : areaNameCodeList) {
				// The split limit of 2 keeps any later commas in the code: "A,1,2" gives the key
				// "A" and the code "1,2". An entry with no comma throws.
				String[] areaList = areaNameCode.split(",", 2);
				if (areaList.length != 2) {
					throw new IllegalStateException(
							"Invalid preference value: " + areaNameCode);
				}
				map.put(areaList[0], areaList[1]);
			}
		}
		return map;
	}

	/**
	 * エリア情報名リストの作成<br>
	 *
	 * @param areaNameCodeList
	 * @return
	 */
	private LinkedList<String> buildAreaNames(List<String> areaNameCodeList) {
		LinkedList<String> list = new LinkedList<String>();
		// Index 0 is the "not selected" label, so positions line up with the key order of
		// buildAreaMap for the same input.
		list.add(getString(R.string.not_select));
		if (areaNameCodeList != null) {
			for (String areaNameCode : areaNameCodeList) {
				String[] areaList = areaNameCode.split(",", 2);
				if (areaList.length != 2) {
					throw new IllegalStateException(
							"Invalid preference value: " + areaNameCode);
				}
				list.add(areaList[0]);
			}
		}
		return list;
	}

	/**
	 * 都道府県ごとのxmlファイル名をロード<br>
	 *
	 * @param valuesId
	 *            Value値ID
	 * @return Mapオブジェクト
	 */
	private LinkedHashMap<String, String> loadPrefectureMap(final int valuesId) {
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put(getString(R.string.not_select), "");
		// Each resource string is "prefecture name,asset name"; for a duplicate name the later
		// value replaces the earlier one but keeps the first insertion position.
		for (String value : getResources().getStringArray(valuesId)) {
			String[] keyValues = value.split(",", 2);
			if (keyValues.length != 2) {
				throw new IllegalStateException("Invalid preference value: "
						+ value);
			}
			values.put(keyValues[0], keyValues[1]);
		}
		return values;
	}

	/**
	 * 都道府県リストのロード<br>
	 *
	 * @param valuesId
	 * @return
	 */
	private LinkedList<String> loadPrefectureNames(final int valuesId) {
		LinkedList<String> values = new LinkedList<String>();
		values.add(getString(R.string.not_select));
		// Names keep resource order after the leading "not selected" label; a duplicate name
		// appears twice here but only once in loadPrefectureMap.
		for (String value : getResources().getStringArray(valuesId)) {
			String[] keyValues = value.split(",", 2);
			if (keyValues.length != 2) {
				throw new IllegalStateException("Invalid preference value: "
						+ value);
			}
			values.add(keyValues[0]);
		}
		return values;
	}

	@Override
	protected int contentViewId() {
		return R.layout.weather_setting_activity;
	}

	protected void onStart() {
		super.onStart();
		FlurryWrapper.startSession(getApplicationContext());

		// 設定画面呼び出し時の起点を記録
		FlurryWrapper.logLaunchSource(getApplicationContext(), getIntent());
	}

	protected void onStop() {
		super.onStop();
		FlurryWrapper.endSession(getApplicationContext());
	}

	protected void onResume() {
		super.onResume();
		gpsRequesting = false;

		// Re-enables the checkbox when returning from another screen has left an area stored.
		if (hasAreaSet()) {
			useWeatherCheckBox.setClickable(true);

		}
	}

	/**
	 * 天気予報設定の保存<br>
	 * <ul>
	 * <li>天気予報使用区分</li>
	 * </ul>
	 */
	final void saveWeatherSetting() {
		Map<String, String> params = new HashMap<String, String>();

		// Called from the checkbox listener, so it runs on every actual change of the checked
		// state, including changes made in code through setChecked.
		if (useWeatherCheckBox != null) {
			// 天気予報設定区分
			String used = "";
			if (useWeatherCheckBox.isChecked()) {
				used = "on";
				// In list mode, turning weather on shows a dialog whose button finishes with
				// RESULT_OK; otherwise only a toast is shown.
				if (listFlag) {
					showActivateDialog();
				} else {
					Toast.makeText(this, R.string.weather_activate, Toast.LENGTH_SHORT).show();
				}
			} else {
				used = "off";
				Toast.makeText(this, R.string.weather_deactivate, Toast.LENGTH_SHORT).show();
			}
			// The event records "on" or "off" for the new state before that state is saved.
			params.put("EVENT_SETTINGS_WEATHER_PARAMS_KEY", used);
			FlurryWrapper.logEventWithParams("EVENT_SETTINGS_WEATHER_SAVE", params);

			setWeatherUsed(this, useWeatherCheckBox.isChecked());
		}
	}

	/**
	 * 天気予報設定有効化のダイアログ表示
	 */
	private void showActivateDialog() {
		final Dialog dialog = new Dialog(this);
		// requestFeature has to be called before setContentView, or the window rejects it.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_notitle_single);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		message.setText(getString(R.string.weather_dialog_check));
		TextView center = (TextView) dialog.findViewById(R.id.dialog_word);
		center.setText(R.string.weather_ok);
		ImageView centerImage = (ImageView) dialog.findViewById(R.id.dialog_center);
		centerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		dialog.setCancelable(true);
		if (!isFinishing()) {
			dialog.show();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!useWeatherCheckBox.isChecked()) {
				Intent intent = new Intent();
				setResult(3, intent);
			}
			finish();
			// Back is handled here, setting result 3 when weather is off and finishing, instead of
			// passing the key to the superclass.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * GPSからエリアを設定
	 */
	private void setupGpsButton() {
		findViewById(R.id.gps_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Each tap starts a new attempt through retryGps, whether or not one is
						// already running.
						if (!gpsRequesting) {
							gpsRequesting = true;
						}
						retryGps();
					}
				});

		TextView textView = (TextView) findViewById(R.id.gps_button_label);
		textView.setText(getResources().getString(
				R.string.weather_settings_gps_btn));
		ImageView imageView = (ImageView) findViewById(R.id.gps_button_img);
		imageView.setImageResource(R.drawable.setting_location);
	}

	/**
	 * 天気予報の使用を設定
	 */
	private void setupWeatherSetting() {
		// 　天気を使う
		TextView textView = (TextView) findViewById(R.id.setting_btn)
				.findViewById(R.id.settings_button_label);
		textView.setText(getResources().getString(
				R.string.weather_settings_weather_btn));
		// Only a stored setting is loaded at this point; the listener is attached after
		// setChecked, so the initial state does not trigger a save.
		useWeatherCheckBox = (CheckBox) findViewById(R.id.weather_checkbox_set_use);

		// 設定値の読み込み
		boolean isWeatherUsed = isWeatherUsed(this);
		useWeatherCheckBox.setChecked(isWeatherUsed);
		if (useWeatherCheckBox != null) {
			useWeatherCheckBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								final CompoundButton buttonView,
								final boolean isChecked) {
							// Saving first persists the new state and shows the matching toast or
							// dialog; a dummy flag in AppPrefs is then set to true if it was not
							// already.
							saveWeatherSetting();

							AppPrefs mAppPrefs = new AppPrefs(WeatherSettingActivity.this);

							// 取り合えずTrue
							if (!mAppPrefs.getWeatherDummyFlag()) {
								mAppPrefs.setWeatherDummyFlag(true);
							}
						}
					});
		}

		weatherSettingButton = findViewById(R.id.setting_btn).findViewById(R.id.settings_button);
		weatherSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// With no area stored the button only shows a toast; otherwise it flips the
				// checkbox, and that flip fires the listener that saves.
				if (hasAreaSet() == false) {
					Toast.makeText(
							WeatherSettingActivity.this,
							getResources().getString(
									R.string.weather_no_area_toast),
									Toast.LENGTH_LONG).show();

				} else {
					// 天気の有効/無効を切り替え
					if (useWeatherCheckBox != null && useWeatherCheckBox.isChecked()) {
						useWeatherCheckBox.setChecked(false);
						return;

					} else if (useWeatherCheckBox != null && !useWeatherCheckBox.isChecked()) {
						useWeatherCheckBox.setChecked(true);
					}
				}

			}
		});

		if (hasAreaSet() == false) {
			// The checkbox itself cannot be tapped until an area exists; onResume,
			// onActivityResult and the GPS success path turn clicking back on.
			useWeatherCheckBox.setClickable(false);
		}
	}

	private void setupGuideButton() {
		findViewById(R.id.guide_btn).findViewById(R.id.settings_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The three integer arguments are passed through to WidgetIntents unchanged.
				startActivity(WidgetIntents.getHowToIntent(WeatherSettingActivity.this, 8, 2, 0));
			}
		});

		TextView textView = (TextView) findViewById(R.id.guide_btn).findViewById(R.id.settings_button_label);
		textView.setText(getResources().getString(R.string.weather_settings_guide_btn));
		ImageView imageView = (ImageView) findViewById(R.id.guide_btn).findViewById(R.id.settings_button_img);
		imageView.setImageResource(R.drawable.settings_arrow);
	}

	/**
	 * 予報エリアを設定
	 */
	final void setupAreaButton() {
		findViewById(R.id.locale_btn).findViewById(R.id.local_button)
				.setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										WeatherSettingActivity.this,
										WeatherSettingAreaActivity.class);
								startActivityForResult(intent, 1);
							}
						});

		TextView textView = (TextView) findViewById(R.id.locale_btn)
				.findViewById(R.id.local_button_label);
		textView.setText(getResources().getString(
				R.string.weather_settings_area_btn));
		TextView currentTextView = (TextView) findViewById(R.id.locale_btn)
				.findViewById(R.id.local_text_label);
		// getAreaLabel also refreshes areaName, areaCode, hasPrefecture, hasArea and the area
		// collections as side effects.
		currentTextView.setText("" + getAreaLabel());

		ImageView imageView = (ImageView) findViewById(R.id.locale_btn)
				.findViewById(R.id.local_button_img);
		imageView.setImageResource(R.drawable.settings_arrow);
	}

	/**
	 * 地域選択ボタンの表示テキストを取得<br>
	 *
	 * @return
	 */
	private String getAreaLabel() {
		// エリア未設定時の表示
		String buttonText = getResources().getString(
				R.string.weather_no_area_text);

		// 名称の取得
		areaName = WeatherManager.getSetting(this, "pref_name");

		// The label is the prefecture name followed by the area name with nothing between them:
		// stored prefecture "P" and code "c", where area "X" maps to "c", gives "PX".
		if (areaName != null && areaName.length() > 0) {
			String prefectureName;
			String areaNameStr;

			// hasPrefecture is set only when the stored name is one of the loaded prefecture
			// names; it is not reset here when no match is found.
			for (int i = 0; i < prefectureNames.size(); i++) {
				prefectureName = prefectureNames.get(i).toString();
				if (prefectureName.equals(areaName)) {
					hasPrefecture = true;
					buttonText = prefectureName;
					break;
				}
			}

			// 都道府県ごとのエリア一覧の作成
			loadAreas(areaName);

			// The area list for the stored prefecture has to be loaded before the code can be
			// matched against it.
			areaCode = WeatherManager.getSetting(this, "code");
			if (areaCode != null && areaCode.length() > 0) {
				for (int j = 0; j < areaNames.size(); j++) {
					areaNameStr = areaNames.get(j).toString();
					if (areaMap.get(areaNameStr).equals(areaCode)) {
						buttonText = buttonText + areaNameStr;
						hasArea = true;
						break;
					}
				}
			} else {
				// A stored prefecture without a stored code gives an empty label, not the "no
				// area" text.
				return "";
			}
		} else {
			// With no stored prefecture the "not selected" collections are loaded, and the default
			// "no area" text is returned.
			loadAreas(areaName);
			areaCode = WeatherManager.getSetting(this, "code");
		}

		return buttonText;
	}

	/**
	 * 位置情報取得リクエスト
	 */
	private void requestLocation() {
		startLocationRequest(new LocationCallback() {

			@Override
			public void onLocated(final Location location) {
				// A provider may report more than one fix; only the first, until stopLocationWait
				// runs, starts a weather fetch.
				if (!locationReceived) {
					locationReceived = true;

					WeatherFetcher.fetch(WeatherSettingActivity.this, location, new WeatherCallback() {

						@Override
						public void onStatus(final String aXmlString) {
							// A status callback from the fetcher is treated as a failure: it ends
							// the wait and shows the retry dialog.
							stopLocationWait();

							FlurryWrapper.logEvent("EVENT_WEATHER_GPS_API_ERROR");
							if (mainHandler != null && !isFinishing()) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										showGpsErrorDialog();
									}
								});
							}
						}

						@Override
						public void onAreaSelected(final String areaCode,
								final String areaName) {
							FlurryWrapper.logEvent("EVENT_WEATHER_GPS_SUCCESS");

							// The returned code is searched in every prefecture's area list; on a
							// match the prefecture name and code are saved before onSuccess runs.
							matchAreaCode(areaCode, new ForecastListener() {
								@Override
								public void onSuccess() {
									if (mainHandler != null && !isFinishing()) {
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												try {
													//既に予報を使っていたら、メッセージを表示する
													if (useWeatherCheckBox != null && useWeatherCheckBox.isChecked() == false) {
														useWeatherCheckBox.setChecked(true);
													} else if (useWeatherCheckBox != null && useWeatherCheckBox.isChecked() == true) {
														Toast.makeText(
																WeatherSettingActivity.this,
																getResources().getString(R.string.weather_change_area_toast),
																Toast.LENGTH_LONG).show();
													}

													if (hasAreaSet()) {
														useWeatherCheckBox.setClickable(true);
													}

													// Rebuilds the area label from the setting that
													// matchAreaCode just saved.
													setupAreaButton();
												} catch (Exception e) {
												}
											}
										});
									}
									// Runs right away, while the posted UI update runs later on
									// the main looper.
									stopLocationWait();
								}

								public void onFailure() {
									stopLocationWait();

									FlurryWrapper.logEvent("EVENT_WEATHER_GPS_MAPLIST_ERROR");
									if (mainHandler != null && !isFinishing()) {
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												showGpsErrorDialog();
											}
										});
									}
								};
							});
						};

					});
				}
			}

			@Override
			public void onError() {
				// Each failure path ends the wait first, which stops the timer and dismisses the
				// progress spinner, before a dialog appears.
				stopLocationWait();

				FlurryWrapper.logEvent("EVENT_WEATHER_GPS_ERROR");
				if (mainHandler != null && !isFinishing()) {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							showGpsErrorDialog();
						}
					});
				}
			}

			@Override
			public void onUnavailable() {
				stopLocationWait();

				if (mainHandler != null && !isFinishing()) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// When location is unavailable, the user is offered the system
							// location settings instead of the retry dialog.
							showLocationSettingsDialog();
						}
					});
				}
			}
		});
	}

	public void startTimer() {
		elapsedMillis = 0;
		timer = new Timer(true);
		// The task runs every 1000 ms from time 0, adding 1000 on each run; the check fails at 0
		// through 10000, so on the twelfth run, about 11 seconds in, elapsed is 11000 and the wait
		// times out.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				if (elapsedMillis > 10000) {// 10秒たったら

					// Called from the timer thread: it cancels this same timer and resets the
					// flags, so the timeout dialog below is posted only once.
					stopLocationWait();

					// The timer thread cannot touch views, so the dialog is posted to the main
					// looper.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							showGpsErrorDialog();
						}
					});

				} else {
					elapsedMillis = elapsedMillis + 1000;
				}
			}
		}, 0, 1000);

	}

	final void stopLocationWait() {
		// The location request is stopped only while a timer exists, which means only while a wait
		// started by startTimer is still running.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;

			networkHelper.stopLocation();
		}

		// プログレスダイアログが表示されていたら閉じる
		try {
			// Posting lets the progress dialog be closed safely even when this runs on the timer
			// thread or a callback thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
				}
			});
		} catch (Exception e) {
		}

		elapsedMillis = 0;
		gpsRequesting = false;
		// Clearing this lets the next request handle its first fix again.
		locationReceived = false;
	}

	/**
	 * エリアコードからエリア情報の設定
	 *
	 * @param areaCode
	 */
	private void matchAreaCode(final String areaCode,
			final ForecastListener listener) {
		String prefectureName, areaNameStr;
		try {
			// The search is linear over all prefectures and reloads each area file from assets,
			// and it stops at the first area whose code equals the given one.
			for (int i = 0; i < prefectureNames.size(); i++) {
				prefectureName = prefectureNames.get(i).toString();

				// 都道府県ごとのエリア一覧の作成
				loadAreas(prefectureName);
				for (int j = 0; j < areaNames.size(); j++) {
					areaNameStr = areaNames.get(j).toString();
					if (areaMap.get(areaNameStr).equals(areaCode)) {
						// 設定の保存
						WeatherManager.saveSetting(getApplicationContext(), "pref_name", prefectureName);
						WeatherManager.saveSetting(getApplicationContext(), "code", areaCode);
						listener.onSuccess();
						return;
					}
				}
			}
		} catch (Exception e) {
		}
		// Reached when no prefecture contains the code, or when an exception ends the search
		// early.
		listener.onFailure();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == 1) {
			// Only a RESULT_OK from the area picker refreshes the screen; a cancelled pick leaves
			// everything as it was.
			if (resultCode == Activity.RESULT_OK && isFinishing() == false) {
				setupAreaButton();

				//既に予報を使っていたら、メッセージを表示する
				if (useWeatherCheckBox != null && useWeatherCheckBox.isChecked() == false) {
					useWeatherCheckBox.setChecked(true);
				} else if (useWeatherCheckBox != null && useWeatherCheckBox.isChecked() == true) {
					Toast.makeText(
							WeatherSettingActivity.this,
							getResources().getString(
									R.string.weather_change_area_toast),
									Toast.LENGTH_LONG).show();
				}

				if (hasAreaSet()) {
					useWeatherCheckBox.setClickable(true);
				}
			}
		}
	}

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showProgress() {
		// A new dialog replaces the field on each call; dismissProgress acts only on the one
		// created most recently.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.networking_msg));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
			}
		});
		// Not cancelable, so it closes only through dismissProgress, which stopLocationWait posts
		// on every success, failure or timeout path.
		progressDialog.setCancelable(false);
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isNetworkAvailable = false;
		// Returns true only when there is an active network that reports connected; with no active
		// network it returns false.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			isNetworkAvailable = connectivityManager.getActiveNetworkInfo()
					.isConnected();
		}
		return isNetworkAvailable;
	}

	/**
	 * 設定が済んでいるかのチェック
	 *
	 * @return
	 */
	final boolean hasAreaSet() {
		Context mContext = getApplicationContext();
		String areaCode = WeatherManager.getSetting(mContext, "code");
		// A stored code is the test for a configured area; a stored prefecture name alone is not
		// enough.
		if (areaCode != null && areaCode.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	String areaName;
	String areaCode;

	/**
	 * GPSの認証エラー時のダイアログ
	 */
	final void showGpsErrorDialog() {
		// Clearing the flag lets a new GPS attempt start from this dialog.
		gpsRequesting = false;

		FlurryWrapper.logEvent("EVENT_WEATHER_GPS_ERROR_DIALOG_SHOW");

		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_weather_area);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		TextView message = (TextView) dialog
				.findViewById(R.id.dialog_message);
		TextView left_word = (TextView) dialog
				.findViewById(R.id.dialog_left_word);
		TextView right_word = (TextView) dialog
				.findViewById(R.id.dialog_right_word);
		ImageButton closeButton = (ImageButton) dialog
				.findViewById(R.id.close_button);
		message.setText(getString(R.string.weather_area_dialog_message_casea));

		left_word.setText(getString(R.string.weather_area_retry));
		right_word.setText(getString(R.string.weather_area_select_area));

		closeButton.setVisibility(View.VISIBLE);

		left_word.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry starts a new network check and location request before closing this
				// dialog.
				retryGps();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		right_word.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeatherSettingActivity.this,
						WeatherSettingAreaActivity.class);
				// Uses request code 1, so a successful pick refreshes the screen in
				// onActivityResult.
				startActivityForResult(intent, 1);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				FlurryWrapper
				.logEvent("EVENT_WEATHER_GPS_ERROR_DIALOG_CLOSE");
			}
		});
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					FlurryWrapper
					.logEvent("EVENT_WEATHER_GPS_ERROR_DIALOG_CLOSE");
					break;
				default:
					break;
				}
				// Returning false lets the dialog's default back handling cancel it, since it is
				// cancelable.
				return false;
			}
		});
		dialog.setCancelable(true);
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * GPS再取得
	 */
	final void retryGps() {
		FlurryWrapper.logEvent("EVENT_WEATHER_GPS_ERROR_DIALOG_TAP");
		try {
			// インターネットに接続されているかを判定
			boolean isConnected = isNetworkAvailable();
			if (!isConnected) {
				showGpsErrorDialog();
			} else {
				// 地域の設定
				requestLocation();
				// ネットワーク通信用のダイアログ表示(有効時表示)

				showProgress();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * GPSの設定を促すダイアログ
	 */
	final void showLocationSettingsDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_notitle);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		TextView message = (TextView) dialog
				.findViewById(R.id.dialog_message);
		TextView right_word = (TextView) dialog
				.findViewById(R.id.dialog_right_word);
		TextView left_word = (TextView) dialog
				.findViewById(R.id.dialog_left_word);
		message.setText(getString(R.string.settings_gps_dialog_message));
		right_word.setText(android.R.string.no);
		left_word.setText(android.R.string.ok);
		ImageView leftImage = (ImageView) dialog.findViewById(R.id.dialog_left);
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					// Opens the system location settings; if no activity can handle that intent,
					// the retry dialog is shown instead.
					startActivity(new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				} catch (ActivityNotFoundException e) {
					showGpsErrorDialog();
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

			}
		});
		ImageView rightImage = (ImageView) dialog.findViewById(R.id.dialog_right);
		rightImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		// Not cancelable, so the user has to choose one of its two buttons.
		dialog.setCancelable(false);

		if (!isFinishing()) {
			dialog.show();
		}
	}

	@Override
	protected String getYSSensBeaconerSpaceID() {
		return "2080000103";
	}

	private void startLocationRequest(final LocationCallback callback) {
		// The timer starts before the request, so the timeout also covers a provider that never
		// calls back.
		startTimer();
		// Only the network provider is asked for a location; each callback is forwarded unchanged
		// to the caller's callback.
		networkHelper.requestLocation(this, LocationManager.NETWORK_PROVIDER,
				new LocationCallback() {

					@Override
					public void onLocated(final Location location) {
						callback.onLocated(location);
					}

					@Override
					public void onError() {
						callback.onError();
					}

					@Override
					public void onUnavailable() {
						callback.onUnavailable();
					}
				});
	}

}
