/*
 * Shows the settings screen as a three-column grid of menu tiles with an optional banner above it,
 * and routes each tap to the right screen, dialog or external link. Each onResume rebuilds the
 * whole screen: it creates the preference and tracking helpers, loads the banner bitmap from app
 * storage, builds the tile list with buildMenuItems, and binds a click listener that switches on
 * each tile's numeric id. Child screens are started with request code 1, so a RESULT_OK coming
 * back triggers reloadSettings. The promoItems field is shared between buildPromoItems and
 * addPromoIfMissing. Leaving the screen always goes through finishWithResult.
 */
package com.privinex.calendar.settings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cf.common.android.MailIntentBuilder;
import com.privinex.calendar.BannerItem;
import com.privinex.calendar.PromoManager;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.connect.HomeeRecommendDialogActivity;
import com.privinex.calendar.connect.HomeeWebActivity;
import com.privinex.calendar.connect.PackageNames;
import com.privinex.calendar.connect.SeleneDialogActivity;
import com.privinex.calendar.connect.YcalendarDialogActivity;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.howto.HowToActivity;
import com.privinex.calendar.share.ShareFriendsActivity;
import com.privinex.calendar.share.ShareHelper;
import com.privinex.calendar.share.ShareTarget;
import com.privinex.calendar.share.ShareTargetAdapter;
import com.privinex.calendar.theme.Theme;
import com.privinex.calendar.util.AccessTracker;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.DebugLog;
import com.privinex.calendar.util.FeedbackHelper;
import com.privinex.calendar.util.ViewUtil;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.weather.WeatherSettingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Settings grid screen. Fields are created in onResume, not onCreate, so they are null until the
 * first resume.
 */
public class SettingsActivity extends ThemeSettableActivity {

	/**
	 * Created again on every onResume. buildMenuItems and the function-settings update at the end
	 * of onResume both read it.
	 */
	SettingsPreferences prefs = null;
	private ImageView switchCalendarButton;
	/**
	 * Also created lazily in getYSSensBeaconerPageParam, because that method can run while this is
	 * still null.
	 */
	private AppPrefs prefStore = null;

	/**
	 * Opens the FlurryWrapper session here and closes it in onStop, so each visible period gets
	 * exactly one session.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryWrapper.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryWrapper.endSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int contentViewId() {
		return R.layout.settings;
	}

	/**
	 * Both the back key and the switch-calendar button end the screen here, so the caller always
	 * receives RESULT_OK. View drawables under settings_root are recycled after finish() has been
	 * requested.
	 */
	final void finishWithResult() {
		setResult(RESULT_OK);
		finish();
		ViewUtil.recycleViewDrawables(findViewById(R.id.settings_root));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void resetTheme() {
		super.resetTheme();
		settings.applyHeaderImageColor(switchCalendarButton);
	}

	/**
	 * Builds the tile list in display order. The first constructor argument is the id that the
	 * grid click switch dispatches on. Some tiles appear only under locale, SDK or
	 * installed-package conditions. Promo tiles come next, then blank id-11 tiles pad the count to
	 * a multiple of three. Example: with a non-Japanese locale on an SDK above 9, the ten fixed
	 * tiles plus the id-15 tile make 11, and one blank tile brings it to 12.
	 */
	private final ArrayList<SettingsItem> buildMenuItems() {
		ArrayList<SettingsItem> menuItems = new ArrayList<SettingsItem>();
		String itemTitle = "";
		// 画面表示項目の生成
		// FAQ
		itemTitle = getString(R.string.settings_faq_title);
		menuItems.add(new SettingsItem(0, itemTitle, "faq", 1, FAQSettingActivity.class, "EVENT_SETTING_FAQ", false));

		// 機能設定
		itemTitle = getString(R.string.settings_title);
		menuItems.add(new SettingsItem(1, itemTitle, "function_settings", 1, SettingsListActivity.class, null, !prefs
				.isThemeSet(this)));

		// アプリのすすめ
		itemTitle = getString(R.string.settings_friend_title);
		menuItems.add(new SettingsItem(2, itemTitle, "tell_friend", 1, null, "EVENT_SETTING_FRIENDS", false));

		// 天気予報
		if (Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())) {
			itemTitle = getString(R.string.settings_weather_menu);
			menuItems.add(new SettingsItem(3, itemTitle, "weather_settings", 1, WeatherSettingActivity.class,
					"EVENT_SETTING_WEATHER", false));
			// 休日イベント設定
			itemTitle = getString(R.string.settings_holiday_event_menu);
			menuItems.add(new SettingsItem(20, itemTitle, "holiday_settings", 1, HolidayEventSettingActivity.class,
					"EVENT_SETTING_HOLIDAY_EVENT", true));
		}

		// ウィジェット
		itemTitle = getString(R.string.settings_widget_title);
		menuItems.add(new SettingsItem(12, itemTitle, "widget", 2, WidgetSettingActivity.class, "EVENT_SETTING_WIDGET", false));

		// テーマ
		itemTitle = getString(R.string.settings_theme_title);
		menuItems.add(new SettingsItem(18, itemTitle, "theme_settings", 1, ThemeSettingActivity.class, "EVENT_SETTING_THEME", false));

		// 通知バー設定
		itemTitle = getString(R.string.settings_grid_notification_service);
		menuItems.add(new SettingsItem(13, itemTitle, "noification_settings", 1, NotificationSettingActivity.class, "EVENT_SETTING_NOTIFICATION",
				false));

		// パスワード
		itemTitle = getString(R.string.settings_password_title);
		menuItems.add(new SettingsItem(5, itemTitle, "password_settings", 0, PasswordSettingActivity.class, "EVENT_SETTING_PASS", false));

		// 使い方
		itemTitle = getString(R.string.settings_guide_title);
		menuItems.add(new SettingsItem(6, itemTitle, "howto", 0, HowToActivity.class, "EVENT_SETTING_GUIDE", false));

		// 更新履歴
		itemTitle = getString(R.string.settings_update_menu);
		menuItems.add(new SettingsItem(7, itemTitle, "app_version", 1, null, "EVENT_SETTING_VERSION", false));

		// お問い合わせ
		if (LocaleUtils.isJapanese()) {
			itemTitle = getString(R.string.settings_category_contact);
			menuItems.add(new SettingsItem(8, itemTitle, "contact", 0, null, null, false));
		}

		// ycalendar
		if (Build.VERSION.SDK_INT > 16
				&& LocaleUtils.isJapanese()) {
			// installされていない場合だけメニュー表示
			try {
				// getApplicationInfo throws NameNotFoundException when the package is absent, so
				// the tile is added only inside the catch, that is, only when the app is not
				// installed.
				getPackageManager().getApplicationInfo(
						PackageNames.ycalendarPackage, 0);
			} catch (PackageManager.NameNotFoundException e) {
				itemTitle = getString(R.string.settings_ycalendar_menu);
				menuItems.add(new SettingsItem(17,
						itemTitle, "ycalendar", SettingsPreferences.dataRevision,
						HomeeWebActivity.class, "EVENT_SETTING_YCALENDAR", false));
			}
		}

		// カレフルセレーネ
		if (Build.VERSION.SDK_INT > 9) {
			// The return value is not used. Only the call itself happens here.
			SettingsPreferences.isPrefReached(this, "selene_settings", 0);
			itemTitle = getString(R.string.settings_selene_menu);
			menuItems.add(new SettingsItem(15, itemTitle,
					"selene_settings", 0,
					SeleneSettingActivity.class, null, false));
		}

		// おすすめアプリ
		itemTitle = getString(R.string.settings_apps_title);
		menuItems.add(new SettingsItem(4, itemTitle, "recommended_application", 0, AppsActivity.class, null, false));

		// プロモーションアイコン
		ArrayList<SettingsRow> promoItems = buildPromoItems();

		// メニュー全体が30件になるまでプロモーションアイコンを追加する
		int cnt = menuItems.size();
		int pos = 0;
		// pos walks the promo list while cnt counts toward a cap of 30 tiles in total. A null
		// entry still advances both counters, so it uses up a slot without adding a tile.
		while (cnt < 30 && promoItems != null && promoItems.size() > 0 && promoItems.size() > pos) {
			if (promoItems.get(pos) != null) {
				String description = promoItems.get(pos).getDescription();
				// The row's title becomes the tile's key, and onPromoIconTapped compares that key
				// with package names to choose a link.
				String url = promoItems.get(pos).getTitle();
				int versionTab = promoItems.get(pos).getCode();
				menuItems.add(new SettingsItem(9, description, url, versionTab, null, null, false));
			}
			cnt++;
			pos++;
		}
		// padding;
		while (menuItems.size() % 3 != 0) {
			menuItems.add(new SettingsItem(11, null, null, 0, null, null, false));
		}
		return menuItems;
	}

	/*
	 * buildPromoItems
	 * プロモーションアイコンの構築
	 * 
	 * @return ArrayList<SettingsRow>
	 * アイコンの配列
	 */
	private final ArrayList<SettingsRow> buildPromoItems() {
		promoItems = new ArrayList<SettingsRow>();

		// 現在日付を取得
		Calendar cal = Calendar.getInstance();

		if (LocaleUtils.isJapanese()) {
			// ここからは日本のみ
			// 路線アプリ広告の期間
			Calendar rosenstart = Calendar.getInstance();
			Calendar rosenend = Calendar.getInstance();
			rosenstart.set(2016, 2, 10, 0, 0, 0);
			rosenend.set(2016, 2, 22, 23, 59, 59);
			// ユーリカ広告の期間
			Calendar eurekastart = Calendar.getInstance();
			Calendar eurekaend = Calendar.getInstance();
			eurekastart.set(2016, 2, 29, 0, 0, 0);
			eurekaend.set(2016, 3, 28, 23, 59, 59);
			
			// Logs the day-of-month of the window ends and of now.
			DebugLog.logMessage("SettingsActivity", String.valueOf(rosenstart.get(Calendar.DAY_OF_MONTH)));
			DebugLog.logMessage("SettingsActivity", String.valueOf(rosenend.get(Calendar.DAY_OF_MONTH)));
			DebugLog.logMessage("SettingsActivity", String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			// 路線アプリ広告

			if (rosenstart.before(cal) && rosenend.after(cal)) {
				// transit
				// パッケージがない時だけ表示
				addPromoIfMissing(R.drawable.setting_icon_rosen,
						PackageNames.transitPackage,
						getString(R.string.app_name_rosen), 9);
			}

			// ここからユーリカ広告

			if (eurekastart.before(cal) && eurekaend.after(cal)) {
				// couplesPackage
				// パッケージがない時だけ表示
				addPromoIfMissing(R.drawable.setting_icon_eureka,
						PackageNames.couplesPackage,
						getString(R.string.app_name_eureka), 9);
			}
			return promoItems;

		} else {
			return promoItems;
		}
	}

	/**
	 * Adds a promo row only when Build.VERSION.SDK_INT is greater than sdk and the package is not
	 * installed. Any exception from the lookup counts as not installed. Callers pass 9, so devices
	 * at SDK 9 or lower never get these rows.
	 */
	private void addPromoIfMissing(int icon, String packageName, String label, int sdk) {
		// sdkより新しい機種の場合
		if (Build.VERSION.SDK_INT > sdk) {
			try {
				// パッケージの存在可否をTry Catchで確認
				getPackageManager().getApplicationInfo(packageName, 0);
			} catch (Exception e) {
				// パッケージが存在しなければアイコンを追加
				SettingsRow row = new SettingsRow(this, icon, packageName, label);
				promoItems.add(row);
			}
		}
	}

	@Override
	protected void applyTheme(Theme theme) {
		super.applyTheme(theme);
		ViewUtil.setImageViewResource(
				this,
				R.id.switch_calendar_button,
				(getIntent().getIntExtra("current_calendar_type", 0) == 0) ? theme.headerGridButton
						: theme.headerListButton);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu maim_menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child started through startIntentForResult uses request code 1, so any of them
		// returning RESULT_OK reloads the settings.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			reloadSettings();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed, and it finishes the screen with RESULT_OK. Every other
		// key returns false without reaching the superclass.
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			flag = true;
		}
		return flag;
	}

	/**
	 * Filled by buildPromoItems and addPromoIfMissing and read back in buildMenuItems.
	 */
	ArrayList<SettingsRow> promoItems;
	AccessTracker eventTracker;
	/**
	 * Counts version-dialog openings for the life of this activity instance. showVersionDialog
	 * resets it after five.
	 */
	private int versionDialogCount = 0;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		prefs = new SettingsPreferences(this);
		prefStore = new AppPrefs(this);

		eventTracker = new AccessTracker(this);

		// イベントデータの送信
		eventTracker.trackAccess("calendar_grid_menu", null, 6);

		// 切り替えボタン
		switchCalendarButton = (ImageView) findViewById(R.id.switch_calendar_button);
		switchCalendarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// イベントデータの送信
				eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_calendar_list", null, 6);
				// 画面を戻る
				finishWithResult();

			}
		});
		// When there is no banner item, the whole banner row is hidden and no click listener is
		// attached.
		final BannerItem item = PromoManager.nextBanner(this);
		ImageView bannerImage = (ImageView) findViewById(R.id.bannerimage);
		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.multibanner);
		if (item == null) {
			bannerLayout.setVisibility(View.GONE);
		} else {
			try {
				// The banner image is read from the file named by the item's URL inside the
				// files/banner directory. The stream is closed in finally, even when decoding
				// fails.
				File file = new File(getFilesDir(), "banner");
				FileInputStream in = new FileInputStream(new File(file, item.getUrl()));
				Bitmap bm;
				try {
					bm = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}

				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);

				if (dm != null) {
					// Scales the bitmap by its larger overflow ratio so it fits inside the screen
					// while keeping its aspect. Example: a 1080x400 bitmap on a 720x1280 screen
					// gives scale max(1.5, 0.3125) = 1.5, which becomes 720x266. A 360x120 bitmap
					// gives scale 0.5, so it is enlarged to 720x240.
					float scale = Math.max((float) bm.getWidth() / (float) dm.widthPixels, (float) bm.getHeight() / (float) dm.heightPixels);
					int width = (int) (bm.getWidth() / scale);
					int height = (int) (bm.getHeight() / scale);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
					bannerImage.setLayoutParams(param);
				}
				bannerImage.setImageDrawable(new BitmapDrawable(bm));
			} catch (Exception e) {
				bannerLayout.setVisibility(View.GONE);
				prefStore.putInt2("petacal_menu_xml_version", 0);
			}

			// The listener is attached even when loading failed, but the layout is then gone and
			// cannot be tapped.
			bannerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// バナーの種類に応じて遷移
					handleBannerClick(item.getPackageName(), item.getAction());
				}
			});
		}

		final ArrayList<SettingsItem> menuItems = buildMenuItems();
		if (menuItems != null && menuItems.size() > 0) {
			SettingsGridAdapter adapter = new SettingsGridAdapter(this, menuItems);
			GridView gridView = (GridView) findViewById(R.id.myGrid);
			// Three columns match the padding to a multiple of three in buildMenuItems, so the
			// last row is always full.
			gridView.setNumColumns(3);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					SettingsItem menuItem = menuItems.get(position);
					// Dispatches on the tile id, not the grid position, so tiles shown only under
					// some conditions do not shift the handlers. Ids with no case, such as 11, are
					// ignored.
					switch (menuItem.getId()) {
					// FAQ
					case 0:
						onFaqTapped(menuItem);
						break;
					// 機能設定
					case 1:
						onSettingTapped(menuItem);
						break;
					// アプリのおすすめ
					case 2:
						onShareTapped(menuItem);
						break;
					// 天気予報
					case 3:
						onWeatherTapped(menuItem);
						break;
					// おすすめアプリ
					case 4:
						// This tile goes straight to launchMenuItem and skips the per-tile
						// trackAccess call that the other handlers make.
						launchMenuItem(menuItem);
						break;
					// パスワード
					case 5:
						onPasswordTapped(menuItem);
						break;
					// 使い方
					case 6:
						onGuideTapped(menuItem);
						break;
					// 更新履歴
					case 7:
						onVersionTapped(menuItem);
						break;
					// お問い合わせ
					case 8:
						onContactTapped(menuItem);
						break;
					// プロモーションアイコン
					case 9:
						onPromoIconTapped(menuItem);
						break;
					// ウィジェット
					case 12:
						onWidgetTapped(menuItem);
						break;
					// 通知バー設定
					case 13:
						onNotificationTapped(menuItem);
						break;
					case 15:
						openSelene(menuItem);
						break;
					case 17:
						openYcalendar(menuItem);
						break;
					// テーマ
					case 18:
						onThemeTapped(menuItem);
						break;
					case 20:
						onHolidayTapped(menuItem);
						break;
					}
				}
			});
		}
		// Stores 1 when a theme is set and 0 otherwise. This runs after the grid is built, so the
		// tile flag computed in buildMenuItems uses the earlier value.
		if (prefs.isThemeSet(this)) {
			prefs.setFunctionSettings(this, 1);
		} else {
			prefs.setFunctionSettings(this, 0);
		}
	}

	public void showToast(int msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void openYcalendar(SettingsItem menuItem) {
		// Opens the install dialog screen directly. The tile's target class is not used here.
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_ycalendar", null, 1);
		FlurryWrapper.logEvent(menuItem.getTag());
		startActivity(new Intent(this, YcalendarDialogActivity.class));
	}

	final void openSelene(SettingsItem menuItem) {
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_selene", null, 6);
		// Tiers 0 and 1 open the dialog screen with the tier passed as appStatus. Any other tier
		// launches the tile's own target class, SeleneSettingActivity.
		final int seleneStatus = PackageNames.getSeleneVersionTier(this);
		if (seleneStatus == 0) {
			FlurryWrapper.logEvent(menuItem.getTag());
			Intent selIntent = new Intent(this, SeleneDialogActivity.class);
			selIntent.putExtra("appStatus", seleneStatus);
			startActivity(selIntent);
		} else if (seleneStatus == 1) {
			FlurryWrapper.logEvent(menuItem.getTag());
			Intent selIntent = new Intent(this, SeleneDialogActivity.class);
			selIntent.putExtra("appStatus", seleneStatus);
			startActivity(selIntent);
		} else {
			launchMenuItem(menuItem);
		}
	}

	final void openHomee(SettingsItem menuItem) {
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_homee", null, 6);
		FlurryWrapper.logEvent(menuItem.getTag());
		Intent i = new Intent(this, menuItem.getTargetClass());
		// Passes an entry-path query string to the started screen. Request code 1 means a
		// RESULT_OK return reloads the settings.
		i.putExtra("entryPath", "?entry=privinex-calendar-setting");
		startIntentForResult(i, 1);
	}

	/*
	 * onFaqTapped
	 * FAQ押下時の処理
	 */
	final void onFaqTapped(SettingsItem menuItem) {
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_faq", null, 6);
		launchMenuItem(menuItem);
	}

	/*
	 * onSettingTapped
	 * 機能設定押下時の処理
	 */
	final void onSettingTapped(SettingsItem menuItem) {
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_setting", null, 6);
		// 画面遷移
		launchMenuItem(menuItem);
	}

	/*
	 * onShareTapped
	 * 友達におすすめ押下時の処理
	 */
	final void onShareTapped(SettingsItem menuItem) {
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_share", null, 6);

		// イベントデータの送信
		FlurryWrapper.logEvent(menuItem.getTag());
		// 画面遷移
		shareApp();
	}

	/*
	 * onWeatherTapped
	 * 天気予報押下時の処理
	 */
	final void onWeatherTapped(SettingsItem menuItem) {
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_weather", null, 6);
		// 画面遷移
		launchMenuItem(menuItem);
	}

	/**
	 * A stored flag of 1 means the first-time dialog has already been shown, so the settings
	 * screen opens directly. Any other value, including a missing key that defaults to 0, opens
	 * the first-time dialog instead.
	 */
	final void onHolidayTapped(SettingsItem menuItem) {
		// 休日イベントの初回ダイアログ表示済みか判定
		try {
			AppPrefs prefs = new AppPrefs(getApplicationContext());
			if (prefs.getInt("PREF_KEY_HOLIDAY_EVENT_FIRST_DIALOG_DISPLAY_FLG", 0) == 1) {
				DebugLog.logMessage("SettingsActivity", "onClickHolidayEventSettings1");
				startActivity(IntentFactory.holidayEventSettingIntent(getApplicationContext()));
			} else {
				DebugLog.logMessage("SettingsActivity", "onClickHolidayEventSettings2");
				startActivity(IntentFactory.holidayEventDialogFirstIntent(getApplicationContext()));
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * onThemeTapped
	 * テーマ押下時の処理
	 */
	final void onThemeTapped(SettingsItem menuItem) {
		// 画面遷移
		launchMenuItem(menuItem);
	}

	/*
	 * onPasswordTapped
	 * パスワード押下時の処理
	 */
	final void onPasswordTapped(SettingsItem menuItem) {
		// イベントデータの送信
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_password", null, 6);
		// 画面遷移
		launchMenuItem(menuItem);
	}

	/*
	 * onGuideTapped
	 * 使い方押下時の処理
	 */
	final void onGuideTapped(SettingsItem menuItem) {
		// イベントデータの送信
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_guide", null, 6);
		// This path logs the tile tag itself, because it does not go through launchMenuItem.
		FlurryWrapper.logEvent(menuItem.getTag());

		// 画面遷移
		Intent i = new Intent(this, menuItem.getTargetClass());
		// Passes type 1 to the guide screen and uses request code 1, so a RESULT_OK return reloads
		// the settings.
		i.putExtra("type", 1);
		startIntentForResult(i, 1);
	}

	/*
	 * onVersionTapped
	 * 更新履歴押下時の処理
	 */
	final void onVersionTapped(SettingsItem menuItem) {
		// イベントデータの送信
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_version", null, 6);
		// The dialog shown depends on the open count kept in versionDialogCount.
		showVersionDialog();
	}

	/*
	 * onContactTapped
	 * お問い合わせ押下時の処理
	 */
	final void onContactTapped(SettingsItem menuItem) {
		// イベントデータの送信
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_contact", null, 6);

		// 画面遷移
		final boolean isJp = Locale.JAPAN.equals(Locale.getDefault())
				|| Locale.JAPANESE.equals(Locale.getDefault());
		// The check is an exact locale match. ja_JP and ja open the web form, while ja_US or en_US
		// falls through to mail.
		if (isJp) {
			// jp: show Web Form
			FeedbackHelper.openFeedbackPage(this);
		} else {
			// jp 以外: show Mail
			FeedbackHelper.sendInquiry(this, FeedbackHelper.TYPE_1);
		}
	}

	/*
	 * onAppTapped
	 * プロモーションアプリ押下時の処理
	 */
	final void onAppTapped(SettingsItem menuItem) {
		// イベントデータの送信
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_app", null, 6);

		// 画面遷移
		launchMenuItem(menuItem);
	}

	/*
	 * onWidgetTapped
	 * ウィジェット押下時の処理
	 */
	final void onWidgetTapped(SettingsItem menuItem) {
		// イベントデータの送信
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_widget", null, 6);

		// 画面遷移
		launchMenuItem(menuItem);
	}

	/*
	 * onNotificationTapped
	 * 通知バー設定押下時の処理
	 */
	protected void onNotificationTapped(SettingsItem menuItem) {
		// イベントデータの送信
		eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_notification_bar", null, 6);

		// 画面遷移
		launchMenuItem(menuItem);
	}

	/*
	 * onPromoIconTapped
	 * プロモーションアイコン押下時の処理
	 * 
	 * @param menuItem
	 * 対象のアイテム
	 */
	final void onPromoIconTapped(SettingsItem menuItem) {
		// The key holds the promo row's title, compared here with the two promo package names. Any
		// other key returns without starting anything.
		String key = menuItem.getKey();
		Intent intent = null;

		if (PackageNames.transitPackage.equals(key)) {
			// 路線アプリの遷移先
			intent = new Intent("android.intent.action.VIEW", Uri
					.parse("http://app-adforce.jp/ad/p/r?_site=32356&_article=192029&_link=4489413&_image=4208119"));
			FlurryWrapper.logEvent("EVENT_SETTING_YAHOO_ROSEN_ICON_TAP");
		} else if (PackageNames.couplesPackage.equals(key)) {
			// ユーリカの遷移先
			intent = new Intent("android.intent.action.VIEW", Uri.parse("https://app.adjust.com/pohwo9"));
			FlurryWrapper.logEvent("EVENT_SETTING_EUREKA_ICON_TAP");
		} else {
			return;
		}
		startActivity(intent);
	}

	/**
	 * 画面遷移
	 * 
	 * @param menuItem
	 *            対象のアイテム
	 */
	private void launchMenuItem(SettingsItem menuItem) {
		// Logs the tile's tag, then starts the tile's target class with request code 1.
		FlurryWrapper.logEvent(menuItem.getTag());

		Intent i = new Intent(this, menuItem.getTargetClass());
		Log.d("SettingActivity", "onClickCommonAction menuItem.getActivityClass()=" + menuItem.getTargetClass());
		startIntentForResult(i, 1);
	}

	/**
	 * 画面遷移
	 * 
	 * @param intent
	 *            Intent
	 */
	private void startIntentIfSet(Intent intent) {
		// A null intent is skipped instead of being passed to startActivity.
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void startIntentForResult(Intent intent, int requestCode) {
		if (intent != null) {
			startActivityForResult(intent, requestCode);
		}
	}

	// install dialog
	private void showInstallDialog(final SettingsItem app, final String token) {
		if (PackageNames.selenePackage.equals(app.getKey())) {
			startActivity(new Intent(this, SeleneDialogActivity.class));
		} else if (PackageNames.launcherPackage.equals(app.getKey())) {
			Intent intent = new Intent(this, HomeeRecommendDialogActivity.class);
			intent.putExtra("appStatus", 2);
			startActivity(intent);
		} else {
			// The dialog is untitled and full screen with a transparent window background, so the
			// layout supplies its own frame.
			final Dialog dialog = new Dialog(this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.dialog_market);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// テーマの色を反映
			RelativeLayout title = (RelativeLayout) dialog.findViewById(R.id.dialog_title);
			final Settings2 settings = Settings2.load(getApplicationContext());
			// The title bar background follows the saved theme number through themeBackgroundRes.
			title.setBackgroundResource(themeBackgroundRes(settings.getTheme()));

			TextView titleText = (TextView) dialog.findViewById(R.id.title);
			TextView contentText = (TextView) dialog.findViewById(R.id.dialog_message);

			// アプリ説明
			try {
				// Known package keys get their own title and text. Other keys, and any failure
				// while loading the strings, fall back to the item's title with the generic text.
				if (PackageNames.launcherPackage.equals(app.getKey())) {
					titleText.setText(getResources().getString(R.string.app_title_homee));
					contentText.setText(getResources().getString(R.string.app_text_homee));
				} else if (PackageNames.petapicPackage.equals(app.getKey())) {
					titleText.setText(getResources().getString(R.string.app_title_petapic));
					contentText.setText(getResources().getString(R.string.app_text_petapic));
				} else if (PackageNames.memoraPackage.equals(app.getKey())) {
					titleText.setText(getResources().getString(R.string.app_title_memora));
					contentText.setText(getResources().getString(R.string.app_text_memora));
				} else if (PackageNames.sliderPackage.equals(app.getKey())) {
					titleText.setText(getResources().getString(R.string.app_title_slider));
					contentText.setText(getResources().getString(R.string.app_text_slider));
				} else if (PackageNames.iconKisekaePackage.equals(app.getKey())) {
					titleText.setText(getResources().getString(R.string.app_title_icoron));
					contentText.setText(getResources().getString(R.string.app_text_icoron));
				} else if (PackageNames.decopicPackage.equals(app.getKey())) {
					titleText.setText(getResources().getString(R.string.app_title_decopic));
					contentText.setText(getResources().getString(R.string.app_text_decopic));
				} else {
					titleText.setText(app.getTitle());
					contentText.setText(getResources().getString(R.string.app_text_def));
				}
			} catch (Exception e) {
				titleText.setText(app.getTitle());
				contentText.setText(getResources().getString(R.string.app_text_def));
			}
			titleText.setGravity(Gravity.CENTER);
			// 項目名,ボタン
			TextView leftButtonText = (TextView) dialog.findViewById(R.id.dialog_right_word);
			leftButtonText.setText(android.R.string.no);

			TextView rightButtonText = (TextView) dialog.findViewById(R.id.dialog_left_word);
			rightButtonText.setText(getResources().getString(R.string.dialog_install));
			// インストールボタン
			ImageView rightButton = (ImageView) dialog.findViewById(R.id.dialog_left);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// イベントデータの送信
					eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_yes", null, 6);

					FlurryWrapper.logEvent(app.getTag() + "_INSTALL_VIEW_TAPPED");
					dialog.dismiss();
					try {
						// The key is the package name, so its store page is opened with the token
						// ("&referrer=petacal_setting_banner" from the banner path) appended.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getKey() + token));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Devices with no app that handles market: URIs get a toast instead of a
						// crash.
						showToast(R.string.applicaton_error_msg);
					}
				}
			});
			// キャンセルボタン
			ImageView leftButton = (ImageView) dialog.findViewById(R.id.dialog_right);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// イベントデータの送信
					eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_no", null, 6);

					FlurryWrapper.logEvent(app.getTag() + "_INSTALL_VIEW_CANCEL");
					dialog.dismiss();
				}
			});
			// 閉じるボタン
			ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_button);
			closeButton.setVisibility(View.GONE);
			// A dialog is not shown when the activity is already finishing, because showing one on
			// a finishing window can fail.
			if (!isFinishing()) {
				dialog.show();

			}
		}
	}

	// share app dialog
	private void shareApp() {
		// With one or more share targets, a list dialog is shown. With none, the mail fallback
		// below is used.
		final ArrayList<ShareTarget> shareTargets = ShareHelper.getShareTargets(this);
		final String text = ShareHelper.buildAppShareText(this);
		if (shareTargets.size() > 0) {
			ShareTargetAdapter adapter = new ShareTargetAdapter(this, shareTargets);

			final Dialog dialog = new Dialog(this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.dialog_share_list);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// テーマの色を反映
			RelativeLayout title = (RelativeLayout) dialog.findViewById(R.id.dialog_title);
			final Settings2 settings = Settings2.load(getApplicationContext());
			title.setBackgroundResource(themeBackgroundRes(settings.getTheme()));

			TextView titleText = (TextView) dialog.findViewById(R.id.title);
			titleText.setText(getResources().getString(R.string.settings_friend_dialog_title));

			ListView listView = (ListView) dialog.findViewById(R.id.dialog_list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// イベントデータの送信
					FlurryWrapper.logEvent("EVENT_CLICK_RECOMMEND_DIALOG_SHARE_OUT_LIST_ITEM");
					eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_share_" + shareTargets.get(position).getPackageName(), null, 6);

					dialog.dismiss();
					// The mailto: SENDTO intent is tied to the chosen package with setPackage, so
					// only that app receives the share text.
					Uri uri = Uri.parse("mailto:");
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra(Intent.EXTRA_TEXT, text);
					intent.setPackage(shareTargets.get(position).getPackageName());
					startActivity(intent);
				}
			});

			ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_button);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryWrapper.logEvent("EVENT_CLICK_RECOMMEND_DIALOG_SHARE_OUT_CLOSE");
					eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_close_dialog", null, 6);
					dialog.dismiss();
				}

			});

			if (!isFinishing()) {
				dialog.show();
			}
		} else {
			Intent mail = null;
			try {
				// The fallback mail has an empty recipient and an empty subject, with the share
				// text as the body.
				mail = MailIntentBuilder.build(new String[] { "" }, "", text);
				startActivity(mail);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				showToast(R.string.applicaton_error_msg);
				return;
			}

			// Reached only after the mail intent started. A missing handler returns early above,
			// so prepareStamps is skipped in that case.
			ShareHelper.prepareStamps(this);
		}
	}

	private void showVersionDialog() {

		// 5回表示したらバナー取得タスクを開始
		if (versionDialogCount >= 5) {
			versionDialogCount = 0;

			startBannerTask();
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.dialog_universal);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// テーマの色を反映
			RelativeLayout title = (RelativeLayout) dialog.findViewById(R.id.dialog_title);
			final Settings2 settings = Settings2.load(getApplicationContext());
			title.setBackgroundResource(themeBackgroundRes(settings.getTheme()));

			TextView titleText = (TextView) dialog.findViewById(R.id.title);
			titleText.setText(getResources().getString(R.string.version_dialog_title));

			TextView nobutton = (TextView) dialog.findViewById(R.id.dialog_right_word);
			nobutton.setText(android.R.string.no);
			TextView yesbutton = (TextView) dialog.findViewById(R.id.dialog_left_word);
			yesbutton.setText(android.R.string.ok);

			TextView okbutton = (TextView) dialog.findViewById(R.id.dialog_word);
			okbutton.setText(android.R.string.ok);

			TextView contentText = (TextView) dialog.findViewById(R.id.dialog_message);
			// When isPrefReached is false, the two-button update layout with a store link is
			// shown. Otherwise the single-OK layout says the version is current. Each branch hides
			// the other branch's container.
			if (!SettingsPreferences.isPrefReached(this, "app_version", 1)) {
				dialog.findViewById(R.id.single_content).setVisibility(View.GONE);
				contentText.setText(getResources().getString(R.string.version_dialog_update_text));

				ImageView updateButton = (ImageView) dialog.findViewById(R.id.dialog_left);
				updateButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// イベントデータの送信
						eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_yes", null, 6);
						// マーケットのアプリページへ
						startIntentIfSet(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					}
				});
				ImageView noButton = (ImageView) dialog.findViewById(R.id.dialog_right);
				noButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// イベントデータの送信
						eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_no", null, 6);
						dialog.dismiss();
					}
				});
			} else {
				dialog.findViewById(R.id.double_content).setVisibility(View.GONE);
				contentText.setText(getResources().getString(R.string.version_dialog_newversion_text));
				ImageView okButton = (ImageView) dialog.findViewById(R.id.dialog_center);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// イベントデータの送信
						eventTracker.trackAccess("calendar_grid_menu_calendar_grid_menu_tap_close", null, 6);
						dialog.dismiss();
					}
				});
			}

			ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_button);
			closeButton.setVisibility(View.GONE);

			if (!isFinishing()) {
				dialog.show();
			}
			// Counted only when the dialog branch runs, including the case where isFinishing
			// stopped it from being shown.
			versionDialogCount++;
		}
	}

	/**
	 * tapClickUrl carries a package name or an event id, depending on actionType. Types 1, 4, 5
	 * and 6 use it as a package key for the install dialog. Types 2, 7, 8, 10 and 11 open fixed
	 * destinations. Any other type does nothing.
	 */
	private void handleBannerClick(String tapClickUrl, int actionType) {

		if (actionType == 4 || actionType == 5 || actionType == 6 || actionType == 1) {
			// 遷移させたいURIが空なら何もしない
			if (tapClickUrl == null || "".equals(tapClickUrl)) {
				// An empty package key would produce a store URI with no id, so the click is
				// ignored.
				return;
			}

			// マーケット誘導ダイアログへ
			SettingsItem settingsItem = new SettingsItem(9, this.getResources().getString(R.string.friend_mail_subject), tapClickUrl, 0, null,
					null, false);

			showInstallDialog(settingsItem, "&referrer=petacal_setting_banner");

		} else if (actionType == 2) {
			// 招待画面へ
			Intent intent = new Intent(this, ShareFriendsActivity.class);
			startIntentIfSet(intent);
			HashMap<String, String> eventData = new HashMap<String, String>();
			eventData.put("BANNER_EVENT_ID", tapClickUrl);
			// Records the banner id with the event so banner taps can be told apart.
			FlurryWrapper.logEventWithParams("EVENT_SETTING_RECOMMEND_BANNER", eventData);
		} else if (actionType == 7) {
			// HOMEE Web画面へ
			Intent intent = new Intent();
			intent.setClass(this, HomeeWebActivity.class);
			// Uses a banner-specific entry path, unlike the settings-tile entry path in openHomee.
			intent.putExtra("entryPath", "?entry=privinex-calendar-banner");
			this.startActivity(intent);
			HashMap<String, String> eventData = new HashMap<String, String>();
			eventData.put("BANNER_EVENT_ID", tapClickUrl);
			FlurryWrapper.logEventWithParams("EVENT_SETTING_RECOMMEND_BANNER", eventData);
		} else if (actionType == 8) {
			// 花火のWebページへ
			HashMap<String, String> eventData = new HashMap<String, String>();
			eventData.put("BANNER_EVENT_ID", tapClickUrl);
			FlurryWrapper.logEventWithParams("EVENT_SETTING_RECOMMEND_BANNER", eventData);
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://hanabi.weltalin.co.jp/"));
			this.startActivity(intent);
		} else if (actionType == 10) {
			// 路線アプリの遷移先
			HashMap<String, String> eventData = new HashMap<String, String>();
			eventData.put("BANNER_EVENT_ID", tapClickUrl);
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://app-adforce.jp/ad/p/r?_site=32356&_article=192029&_link=4489413&_image=4208119"));
			this.startActivity(intent);
			FlurryWrapper.logEvent("EVENT_SETTING_YAHOO_ROSEN_BANNER_TAP");
		} else if (actionType == 11) {
			// ユーリカの遷移先
			HashMap<String, String> eventData = new HashMap<String, String>();
			eventData.put("BANNER_EVENT_ID", tapClickUrl);
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://app.adjust.com/pohwo9"));
			this.startActivity(intent);
			FlurryWrapper.logEvent("EVENT_SETTING_EUREKA_BANNER_TAP");
		}
	}

	/**
	 * Maps theme numbers 1 to 6 to their own title backgrounds. Any other value, for example 0 or
	 * 7, keeps bg_title.
	 */
	private int themeBackgroundRes(int theme) {
		int res = R.drawable.bg_title;
		switch (theme) {
		case 1:
			res = R.drawable.bg_title1;
			break;
		case 2:
			res = R.drawable.bg_title2;
			break;
		case 3:
			res = R.drawable.bg_title3;
			break;
		case 4:
			res = R.drawable.bg_title4;
			break;
		case 5:
			res = R.drawable.bg_title5;
			break;
		case 6:
			res = R.drawable.bg_title6;
			break;
		default:
			break;
		}
		return res;
	}

	private static final String YahooTagManagerWeatherChargePageType = "configuration";

	@Override
	protected String getYSSensBeaconerSpaceID() {
		return "2080000100";
	}

	@Override
	protected HashMap<String, String> getYSSensBeaconerPageParam() {
		// Page parameters: a fixed page type and content type, the saved weather area code, and
		// the stored new-date count as status.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pagetype", YahooTagManagerWeatherChargePageType);
		params.put("conttype", "smplset");
		params.put("area", WeatherManager.getSetting(this, "code"));
		if (prefStore == null) {
			prefStore = new AppPrefs(this);
		}
		params.put("status", "" + prefStore.getNewDateCount());
		return params;
	}

	/*
	 * startBannerTask
	 * バックグラウンドタスクを開始する
	 */
	private void startBannerTask() {
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

		};
		task.execute();
	}
}
