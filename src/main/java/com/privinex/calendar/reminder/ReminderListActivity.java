/*
 * Shows a reminder dialog listing a day's events, optionally with a weather forecast, and plays an
 * alert sound. onCreate picks today or tomorrow from the saved reminder type, loads the stored
 * forecast and that day's schedules, then setupDialog builds the view and calls updateWeatherView.
 * Tapping the weather placeholder opens WeatherSettingActivity, and its result triggers
 * reloadWeather. That method fetches a forecast asynchronously and posts view updates through the
 * static mainHandler, so onCreate must run before any reload. The sound starts in onCreate and is
 * stopped in onPause or onDestroy.
 */
package com.privinex.calendar.reminder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.alarm.NotificationAlertHelper;
import com.privinex.calendar.connect.PackageNames;
import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.util.AccessTracker;
import com.privinex.calendar.weather.WeatherCallback2;
import com.privinex.calendar.weather.WeatherForecast;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.weather.WeatherSettingActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ReminderListActivity extends Activity {
	private Schedules scheduleList ;
	/**
	 * True when the reminder type targets the next day. It moves both the schedule date and the
	 * forecast date forward one day and changes the dialog title.
	 */
	private boolean isTomorrow;
	private Settings2 settings;

	private Ringtone ringtone = null;
	/**
	 * Captured in onResume. When the activity resumed with the screen off, onPause leaves the
	 * sound playing and only onDestroy stops it.
	 */
	private boolean screenOff = false;

	/**
	 * Set in onCreate from the default locale. When false, no weather is shown and a dialog with
	 * no events closes at once.
	 */
	private boolean isJapanese;

	ReminderAd[] adItems = new ReminderAd[] {
		new ReminderAd(this, R.drawable.app_chatee, R.string.reminder_ad_chatee, R.string.reminder_ad_chatee_url, PackageNames.chateePackage, 14),
		new ReminderAd(this, R.drawable.app_decopic,R.string.reminder_ad_decopic, R.string.reminder_ad_decopic_url, PackageNames.decopicPackage, 0),
		new ReminderAd(this, R.drawable.app_keypalet_theme, R.string.reminder_ad_keypalet_theme, R.string.reminder_ad_keypalet_theme_url, PackageNames.petattoFriendsPackage, 14),
		new ReminderAd(this, R.drawable.app_coletto, R.string.reminder_ad_coletto, R.string.reminder_ad_coletto_url, PackageNames.colettoPackage, 0),
	};

	/**
	 * hasWeather needs a stored location code and a usable loaded forecast. weatherValid turns
	 * false when a forecast failed to load or came back with the default icon. The weather block
	 * is shown only when both are true.
	 */
	boolean hasWeather;
	boolean weatherValid;

	WeatherForecast weather;
	private WeatherForecast nextWeather;
	/**
	 * Holds the count of times the weather tap hint was counted. A value of 4 or more means the
	 * hint is no longer shown.
	 */
	ReminderPreferences weatherPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Looper looper = getMainLooper();
		// Static handler on the main thread. reloadWeather's callback and showWeatherError post
		// view changes through it, so it must be set before either runs.
		ReminderListActivity.mainHandler = new Handler(looper);
		CalendarDatabase.initInstance(getApplicationContext());
		Calendar calendar = Calendar.getInstance();
		Context context = getApplicationContext();
		int type = Settings2.load(context).getReminderType();
		// 翌日分のリマインダー種別
		if (type == 7 || type == 8 || type == 9 || type == 10 || type == 11) {
			calendar.add(Calendar.DATE, 1);
			isTomorrow = true;
		}

		weatherPrefs = new ReminderPreferences(this);

		// Japanese only for exactly ja_JP (Locale.JAPAN) or ja (Locale.JAPANESE). For example,
		// en_US, or ja with another country, gives false.
		if (!Locale.JAPAN.equals(Locale.getDefault()) && !Locale.JAPANESE.equals(Locale.getDefault())) {
			isJapanese = false;
		} else {
			isJapanese = true;
		}

		weatherValid = true;
		String code = WeatherManager.getEnabledSetting(this, "code");
		// An empty or missing location code means no weather location is set, so no forecast is
		// loaded.
		if (code != null && code.length()>0) {
			hasWeather = true;
		} else {
			hasWeather = false;
		}

		// 天気取得
		if (hasWeather) {
			// A separate calendar is used so that the next-day step below for nextWeather does not
			// move the schedule date held in calendar.
			Calendar calendar2 = Calendar.getInstance();
			if (isTomorrow) {
				calendar2.add(Calendar.DATE, 1);
			}

			weather = WeatherManager.loadWeather(this, String.valueOf(calendar2.get(Calendar.YEAR)),
					String.valueOf(calendar2.get(Calendar.MONTH)+1),
					String.valueOf(calendar2.get(Calendar.DATE)));

			if (weather != null) {
				// A forecast carrying the default icon counts as no data, so the weather block is
				// hidden as if loading had failed.
				if (weather.getWeatherIconResId() == WeatherForecast.getDefaultIconResId()) {
					hasWeather = false;
					weatherValid = false;
				} else {
					// The following day's forecast is loaded into nextWeather only when the first
					// forecast is usable.
					calendar2.add(Calendar.DATE, 1);
					nextWeather = WeatherManager.loadWeather(this, String.valueOf(calendar2.get(Calendar.YEAR)),
							String.valueOf(calendar2.get(Calendar.MONTH)+1),
							String.valueOf(calendar2.get(Calendar.DATE)));
				}
			} else {
				hasWeather = false;
				weatherValid = false;
			}
		}
		// 日時からスケジュールを取得
		scheduleList = Schedules.getOrCreateDay(this, calendar.getTime());

		// UI設定
		setupDialog();

		// サウンドを再生
		ringtone = NotificationAlertHelper.getRingtone(this);
		// The ringtone instance is kept in a field so that onPause and onDestroy stop the same
		// sound that started here.
		NotificationAlertHelper.playAlert(this, ringtone, true, false);
	}

	@Override
	protected void onResume() {
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			// Read at resume time, so the value reflects the screen state when the dialog came to
			// the front.
			screenOff = !pm.isScreenOn();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Stops the sound when the dialog is left, but only if the screen was on at resume.
		if (!screenOff) NotificationAlertHelper.stopRingtone(ringtone);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Always stops the sound on destroy, which covers the case that onPause skipped.
		NotificationAlertHelper.stopRingtone(ringtone);
		super.onDestroy();
	}

	private void setupDialog() {
		setContentView(R.layout.dialog_schedule_recommend);

		// Null entries from the schedule list are dropped. The list view and the empty-state
		// checks below use only this filtered copy.
		ArrayList<EventRecord> items = new ArrayList<EventRecord>();
		for (EventRecord record : scheduleList) {
			if (record != null) items.add(record);
		}

		// With no events, the dialog stays open only for a Japanese locale with a usable forecast.
		// Otherwise it finishes before any content or listener is set up.
		if (items.size() == 0) {
			// 予定が無く、天気も表示できない場合や日本語以外ではダイアログ自体を出さない
			if (!weatherValid || !hasWeather) {
				finish();
				return;
			} else if (!isJapanese) {
				finish();
				return;
			}
		}

		// 設定情報を読み込み
		this.settings = Settings2.load(this.getApplicationContext());
		int theme = settings.getTheme();
		LinearLayout titlebg = (LinearLayout) this.findViewById(R.id.dialog_title);
		int resId = getTitleBackground(theme);
		titlebg.setBackgroundResource(resId);

		TextView title = (TextView) findViewById(R.id.title);
		// Given the early finish above, the else branch is reached only with no events in a
		// Japanese locale, where the title refers to the weather.
		if(items.size() > 0 || !isJapanese ) {
			if (isTomorrow) {
				title.setText(getResources().getString(R.string.reminder_dialog_title_tomorrow));
			} else {
				title.setText(getResources().getString(R.string.settings_notification_schedule_header));
			}
		} else {
			if (isTomorrow) {
				title.setText(getResources().getString(R.string.weather_recommend_dialog));
			} else {
				title.setText(getResources().getString(R.string.weather_recommend_dialog_today));
			}
		}

		ListView list = (ListView) findViewById(R.id.dialog_list);

		LinearLayout messageBox = (LinearLayout) findViewById(R.id.message_content);
		if(items.size() > 0) {
			// リストを表示
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View header = inflater.inflate(R.layout.dialog_schedule_recommend_list_header, null);
			// The header is added as not selectable and sits above the adapter's rows.
			list.addHeaderView(header, null, false);

			ReminderScheduleAdapter result = new ReminderScheduleAdapter(this, items);
			list.setAdapter(result);

			// The message area is used only when the event list is empty.
			messageBox.setVisibility(View.GONE);
		} else {
			// リストを非表示
			list.setVisibility(View.GONE);
		}

		TextView open = (TextView) findViewById(R.id.schedule_recommend_list_button_open);
		// With no events, the open button gets different text. For a today reminder, the message
		// also reports that today has no events.
		if (items.size() == 0) {
			open.setText(getResources().getString(R.string.reminder_dialog_no_schedule_btn));
			if (!isTomorrow) {
				TextView message = (TextView) findViewById(R.id.message);
				message.setText(getResources().getString(R.string.reminder_dialog_no_schedule_today));
			}
		}

		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = IntentFactory.bootIntent(getApplicationContext());
				// NEW_TASK with MULTIPLE_TASK starts the app in a separate task, and the dialog
				// then finishes itself.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.putExtra("src", "REMINDER");
				startActivity(intent);
				ReminderListActivity.this.finish();
			}
		});

		View close = findViewById(R.id.schedule_recommend_list_button_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReminderListActivity.this.finish();
			}
		});

		LinearLayout content = (LinearLayout)findViewById(R.id.ad_content);
		ReminderAd ad = null;
		if (ad != null) {
			ImageView imageView = (ImageView)findViewById(R.id.ad_image);
			imageView.setImageResource(ad.getImageRes());

			TextView txt = (TextView)findViewById(R.id.ad_text);
			txt.getPaint().setUnderlineText(true);
			txt.setText(getString(ad.getTitleRes()));
		}

		// 広告枠表示
		if (ad != null) {
			final ReminderAd linkAd = ad;
			// クリックでPlayStoreまたはWebページを開く
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// クリックをアクセストラッキング
					new AccessTracker(ReminderListActivity.this).trackAccess("remind_dialog_ad_click", linkAd.getAnalyticsName(), 3);
					Intent intent = new Intent(Intent.ACTION_VIEW);

					String url = ReminderListActivity.this.getResources().getString(linkAd.getUrlRes());

					// Store links are opened directly as ACTION_VIEW. Any other URL goes through
					// openWebPage so that redirects ending at the store are caught.
					if (url.indexOf("market://details?") >= 0) {
						intent.setData(Uri.parse(url));
						ReminderListActivity.this.startActivity(intent);
					} else {
						openWebPage(ReminderListActivity.this, url, true);
					}
				}
			});
		} else {
			// With no ad selected, the ad area is removed from the layout.
			content.setVisibility(View.GONE);
		}

		updateWeatherView();
	}

	/**
	 * Shows the forecast or the tap placeholder. Returns true only when forecast data was put on
	 * screen, and false for a non-Japanese locale or missing weather. Called from setupDialog and
	 * after a reload.
	 */
	final boolean updateWeatherView() {
		boolean success = false;
		final ImageView tapView = (ImageView) findViewById(R.id.weather_tap);
		// 外国版では天気予報表示しない
		ImageView dammy = (ImageView) findViewById(R.id.weather_dammy);
		if (!isJapanese) {
			dammy.setVisibility(View.GONE);
			success = false;
		} else {

			// 天気表示
			dammy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the placeholder counts as having seen the hint: the count is set to
					// 4, the hint is hidden, and the settings screen opens with request code 7,
					// which onActivityResult matches.
					weatherPrefs.setWeatherTapCount(4);
					tapView.setVisibility(View.GONE);
					Intent intent = new Intent(ReminderListActivity.this, WeatherSettingActivity.class);
					intent.putExtra("reminderflg", true);

					startActivityForResult(intent, 7);
				}
			});

			// タップ案内の表示回数を加算
			if (weatherPrefs.getWeatherTapCount() < 4) {
				// Each build adds one while the count is below 4. For example, a stored count of 3
				// becomes 4 here, so the hint below is not shown on this dialog.
				weatherPrefs.setWeatherTapCount(weatherPrefs.getWeatherTapCount()+1);
			}

			if (weatherValid && hasWeather) {
				dammy.setVisibility(View.GONE);

				LinearLayout content = (LinearLayout)findViewById(R.id.weather_content);
				content.setVisibility(View.VISIBLE);

				// 天気アイコン
				int resId = weather.getWeatherIconResId();
				ImageView image = (ImageView) findViewById(R.id.schedule_reccomend_weather_image);
				if (image != null) {
					image.setImageResource(resId);
					image.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							Uri uri = Uri.parse(weather.getWindSpeed());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							return false;
						}
					});
				}

				String min = weather.getMinTemp();
				// An empty or missing temperature shows the placeholder text "000", and an empty
				// rain value below shows "00".
				if (min == null || min.length() == 0) min = "000";
				TextView minView = (TextView)findViewById(R.id.schedule_recommend_weather_temp_max);
				if (minView != null) {
					minView.setText(min);
				}

				String max = weather.getMaxTemp();
				if (max == null || max.length() == 0) max = "000";
				TextView maxView = (TextView)findViewById(R.id.schedule_recommend_weather_temp_min);
				if (maxView != null) {
					maxView.setText(max);
				}

				String rain = weather.getIconUrl();
				if (rain == null || rain.length() == 0) rain = "00";
				TextView rainView = (TextView)findViewById(R.id.schedule_recommend_weather_rain);
				if (rainView != null) {
					rainView.setText(rain);
				}

				// Once a forecast has been shown the hint is no longer needed, so the count is set
				// to its limit.
				weatherPrefs.setWeatherTapCount(4);

				success = true;
			} else {

				LinearLayout content = (LinearLayout)findViewById(R.id.weather_content);
				content.setVisibility(View.GONE);

				success = false;

				// The placeholder and hint are made visible only while the count is below 4.
				if (weatherPrefs.getWeatherTapCount() < 4) {
					dammy.setVisibility(View.VISIBLE);
					tapView.setVisibility(View.VISIBLE);
				}
			}
		}

		return success;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 7 is the one used when opening WeatherSettingActivity. The result code is
		// not checked, so any return reloads the forecast. Exceptions from the reload are
		// discarded, and the view stays as it was.
		if (requestCode == 7) {	// WeatherSettingからのActivityResult
			try {
				reloadWeather();
			} catch (Exception e) {}
		}
	}

	/**
	 * Repeats the forecast checks from onCreate but fetches through WeatherManager.requestWeather,
	 * whose callback updates the fields and then the view. When no location code is stored,
	 * nothing is requested and the view is left as is.
	 */
	final void reloadWeather() {
		weatherValid = true;
		String code = WeatherManager.getEnabledSetting(this, "code");
		if (code != null && code.length()>0) {
			hasWeather = true;
		} else {
			hasWeather = false;
		}

		// 天気取得
		if (hasWeather) {
			Calendar calendar3 = Calendar.getInstance();
			if (isTomorrow) {
				calendar3.add(Calendar.DATE, 1);
			}
			WeatherManager.requestWeather(this, String.valueOf(calendar3.get(Calendar.YEAR)),
					String.valueOf(calendar3.get(Calendar.MONTH) + 1),
					String.valueOf(calendar3.get(Calendar.DATE)), new WeatherCallback2() {

				@Override
				public void onLoaded(WeatherForecast result) {
					// Fields are written in the callback before the view update is posted, so
					// updateWeatherView reads the new values.
					weather = result;
					if (weather != null) {
						if (weather.getWeatherIconResId() == WeatherForecast.getDefaultIconResId()) {
							hasWeather = false;
							weatherValid = false;
						}
					} else {
						hasWeather = false;
						weatherValid = false;
					}
					// No view work is done once the activity is finishing. A false result from the
					// rebuild is reported as a data failure.
					if (!isFinishing()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								boolean success = updateWeatherView();
								if (!success) {
									showWeatherError(WeatherManager.STATUS_FAILED);
								}
							}
						});
					}
				}

				@Override
				public void onError(int status) {
					if (!isFinishing()) {
						// showWeatherError posts to mainHandler itself, so it can be called
						// directly from this callback.
						showWeatherError(status);
					}
				}
			});
		}

	}

	/**
	 * Replaces the weather block with a retry image whose tap calls reloadWeather again. It shows
	 * a toast for STATUS_FAILED or STATUS_OFFLINE; any other status shows only the retry image.
	 * Runs on the main thread via mainHandler.
	 */
	final void showWeatherError(final int status) {
		ReminderListActivity.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ImageView dammy = (ImageView)findViewById(R.id.weather_dammy);
				dammy.setVisibility(View.VISIBLE);
				// 失敗画像
				dammy.setImageResource(R.drawable.matometesaishutoku_bt);
				dammy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reloadWeather();
					}
				});
				LinearLayout content = (LinearLayout)findViewById(R.id.weather_content);
				content.setVisibility(View.GONE);

				if (status == WeatherManager.STATUS_FAILED) {
					Toast.makeText(ReminderListActivity.this, getString(R.string.weather_recommend_ERROR_DATA), Toast.LENGTH_LONG).show();
				}
				if (status == WeatherManager.STATUS_OFFLINE) {
					Toast.makeText(ReminderListActivity.this, getString(R.string.weather_recommend_ERROR_NETWORK), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 指定したテーマに応じた背景画像リソースID
	 */
	protected int getTitleBackground(int theme) {
		int resId;
		// Themes 1 to 6 each pick their own title background. Any other value, including 0 or a
		// negative number, falls back to bg_title.
		switch (theme) {
		case 1:
			resId = R.drawable.bg_title1;
			break;
		case 2:
			resId = R.drawable.bg_title2;
			break;
		case 3:
			resId = R.drawable.bg_title3;
			break;
		case 4:
			resId = R.drawable.bg_title4;
			break;
		case 5:
			resId = R.drawable.bg_title5;
			break;
		case 6:
			resId = R.drawable.bg_title6;
			break;
		default:
			resId = R.drawable.bg_title;
			break;
		}
		return resId;
	}

	/**
	 * JavaScriptを有効にしたPlayStore対応のWebViewをオープンする
	 * @param context コンテキスト
	 * @param url URL
	 * @param newTask 新しいタスクとして起動するか
	 */
	@SuppressLint("NewApi")
	protected void openWebPage(final Context context, final String url, final boolean newTask) {
		WebView webView;

		// The WebView is never added to a layout. It only loads the URL so that its redirects can
		// be watched and store links handed to the store app.
		webView = new WebView(context);
		//WebViewをJavaScript有効にする
		webView.getSettings().setJavaScriptEnabled(true);

		// On API levels 11 to 16, the JavaScript interface named searchBoxJavaBridge_ is removed
		// from the page.
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 16) {
		    webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		//ページ遷移
		webView.setWebViewClient(new WebViewClient() {

			private boolean handled = false;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The URL is checked when a page starts as well as on override, so the first URL
				// passed to loadUrl is also caught.
				openPlayStoreUrl(url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView never loads the new URL itself; only store URLs
				// lead anywhere, through openPlayStoreUrl.
				openPlayStoreUrl(url);
				//trueを返すと、当アプリ内で処理する
				return true;
			}

			private void openPlayStoreUrl(String url) {
				if (!"".equals(url)
						&&
						(
								(!handled && url.startsWith("http://play.google.com/"))
								||
								url.startsWith("https://play.google.com/")
								||
								url.startsWith("market://")
						)
				)
				{
					// PlayStoreを開く(http:のリダイレクトで複数発生する場合があるため、最初の１回だけにする)
					handled = true;

					if (!"".equals(url)) {

						String q = Uri.parse(url).getQuery();
						if (!"".equals(q)) {
							//overrideしたURLを変換
							Uri uri = Uri.parse("market://details?" + q);

							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							// newTask adds FLAG_ACTIVITY_NEW_TASK only to the store intent; the
							// browser fallback intent below does not get it.
							if (newTask) i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								//PlayStoreを呼び出す
								startActivity(i);
							} catch (ActivityNotFoundException e) {
								uri = Uri.parse("https://play.google.com/store/apps/details?" + q);
								i = new Intent(Intent.ACTION_VIEW, uri);

								//ブラウザを呼び出す
								startActivity(i);
							}
						}

					}
				}
			}
		});

		//開く
		webView.loadUrl(url);
	}

	static Handler mainHandler;
}
