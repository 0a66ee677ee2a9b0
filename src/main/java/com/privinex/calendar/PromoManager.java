/*
 * Fetches promotion settings from the server, stores per-feature flags in a shared preference
 * wrapper and keeps in-memory banner and CPI lists for the UI. fetchPromos loads the config and
 * resets all flags when loading starts. The success result is posted back to the caller's thread,
 * where applyPromoResponse sends each entry to an apply or store step chosen by its "app_name".
 * The static settingsStore is shared by every instance and static method: it is created lazily and
 * replaced by each constructor. Separately, a daily launch counter drives isPromoDue, and
 * nextBanner and findCpi serve the stored lists.
 */
package com.privinex.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.privinex.calendar.connect.PackageNames;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.reminder.ReminderPreferences;
import com.privinex.calendar.settings.FileDLService;
import com.privinex.calendar.settings.LocaleUtils;
import com.privinex.calendar.settings.SettingsPreferences;
import com.privinex.calendar.stamp.StampPreferences;
import com.privinex.calendar.util.AccessTracker;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.weather.WeatherSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PromoManager {

	/**
	 * isPromoDue needs the day count strictly above this; with 3, a count of 4 is due and a count
	 * of 3 is not.
	 */
	public static int promoThreshold = 3;

	/**
	 * Shared by all instances and static helpers; whichever runs first creates it, and each
	 * constructor replaces it.
	 */
	public static AppPrefs settingsStore = null;

	// 取得したバナー・CPIの一覧を保持しておく
	private static List<BannerItem> bannerItems = new ArrayList<BannerItem>();
	/**
	 * Both lists live only in memory and are rebuilt from each response, so they are empty after a
	 * process restart until the next fetch succeeds.
	 */
	private static List<LocaleChecker> cpiItems = new ArrayList<LocaleChecker>();

	// バナー管理関連
	public static int STATE_ENABLED = 1;
	public static int STATE_DISABLED = 2;
	public static int STATE_NONE = -1;

	// キャットデコピック
	private final String decopicAppName = "decopic";

	// 推奨アプリ更新案内
	private final String updateDialogAppName = "updatedialog";

	// バナー
	private final String bannerAppName = "banner";
	/**
	 * Each name is compared with an entry's "app_name" in applyPromoResponse to choose how that
	 * entry is applied.
	 */
	private final String cpiAppName = "cpi";

	// BOXフラグ
	private final String boxAppName = "boxflg";

	// 5ガイド
	private final String fiveGuideAppName = "five_guide";
	
	// ひょこぺた.
	private final String hyokopetaAppName = "hyokopeta";
	// リマインダー広告
	private final String reminderAppName ="reminderad";

	/**
	 * Set by each fetch method; posting to it runs response handling on the thread that called the
	 * fetch, which therefore needs a Looper.
	 */
	Handler handler = null;

	public PromoManager(Context context) {
		settingsStore = new AppPrefs(context);
	}

	/**
	 * 起動日数のカウンタが閾値を超えているかを確認する。
	 * 
	 * @param context コンテキスト
	 *        
	 * @return 起動日数のカウンタが閾値を超えてればtrue、超えてなければfalse
	 */
	public static boolean isPromoDue(Context context) {
		if (settingsStore == null) {
			settingsStore = new AppPrefs(context);
		}
		
		// オープン回数が閾値を超えていればtrue
		if (settingsStore.getNewDateCount() > promoThreshold) {
			// Example: a stored day count of 4 gives true, and 3 or less gives false.
			return true;
		}
		return false;
	}

	/**
	 * 起動日数のカウンタを進める。
	 * 
	 * 前回記録した日時を過ぎていれば起動日数を1足し、
	 * 記録する日時を今日の23時59分59秒に設定する。
	 * 
	 * @param context コンテキスト
	 */
	public static void advanceDailyCounter(Context context) {
		
		if (settingsStore == null) {
			settingsStore = new AppPrefs(context);
		}
		
		// 起動回数を取得
		final int openDateCount = settingsStore.getNewDateCount();
		// オープンタイムを取得
		final long openTime = settingsStore.getNewOpenDate();

		// 今の日付を取得
		final Calendar todayTime = Calendar.getInstance();
		final Calendar openTimeCalendar = Calendar.getInstance();
		// The stored open date is the end of the last day that was counted, not the moment of the
		// launch.
		openTimeCalendar.setTimeInMillis(openTime);

		// 起動回数
		if (todayTime.after(openTimeCalendar)) {
			// The count rises only once the current time passes that stored end of day, so there
			// is at most one increment per calendar day. Example: a launch at 10:00 adds 1 and
			// stores 23:59:59 of that day, and a launch at 18:00 the same day changes nothing.
			final int year = todayTime.get(Calendar.YEAR);
			final int month = todayTime.get(Calendar.MONTH);
			final int day = todayTime.get(Calendar.DATE);
			final Calendar endWeek = Calendar.getInstance();
			// clear() zeroes the milliseconds and every other field first, so the stored time is
			// exactly 23:59:59.000.
			endWeek.clear();
			// 今日の23時59分59秒のセットを行う
			endWeek.set(year, month, day, 23, 59, 59);
			settingsStore.setNewDateCount(openDateCount + 1);
			// 終了時間をセットする
			settingsStore.setNewOpenDate(endWeek.getTimeInMillis());
		}

		return;
	}

	/**
	 * プロモの表示状態を返す
	 * 
	 * @return 日本語環境で天気を使っておらず、天気の初回表示フラグが立っていなければSTATE_ENABLED、それ以外はSTATE_DISABLED
	 */
	public static int getPromoState(Context context) {
		if (settingsStore == null) {
			settingsStore = new AppPrefs(context);
		}

		// Any one failing condition (not Japanese, weather in use, or the first-show flag already
		// set) gives STATE_DISABLED.
		if (LocaleUtils.isJapanese() && !WeatherSettingActivity.isWeatherUsed(context)
				&& !settingsStore.getBoolean("EDITOR_KEY_NAME_WEATHER_FIRST_SHOW_FLG", false)) {
			return STATE_ENABLED;
		} else {
			return STATE_DISABLED;
		}
	}

	/**
	 * プロモ情報（バナー+プロモ）の取得
	 */
	public void fetchPromos(final Context context) {

		// new Handler() binds to the calling thread's Looper, so this method must run on such a
		// thread.
		handler = new Handler();

		// APIを呼ぶ
		final CalendarConfig config = CalendarConfig.getInstance();
		CalendarConfig.setCalendarId("calendar");
		// These static setters change the shared CalendarConfig before load runs, so they affect
		// every later user of that singleton.
		CalendarConfig.setBaseUrlOverride(Settings2.getServerUrl());
		config.load(context, new ConfigListener() {

			@Override
			public void onStart() {
				// All flags are reset as soon as loading starts, so a fetch that ends without a
				// usable response leaves the promotions turned off.
				resetPromoSettings();
			}

			@Override
			public void onError(int errorCode) {
				resetPromoSettings();
			}

			@Override
			public void onSuccess(final ServerResponse response) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// A null response applies nothing and leaves the values reset by
							// onStart in place.
							if (response != null) {
								applyPromoResponse(context, response);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Exceptions from parsing fields, such as a missing value or a
							// non-numeric number, land here; only the flags listed in
							// resetPromoSettings are turned off, while banner lists and reminder
							// settings already written stay as they are.
							resetPromoSettings();
						}
					}
				});
			}

			@Override
			public void onFailure() {
				resetPromoSettings();
			}
		}, true);
	}

	/**
	 * Same flow as fetchPromos but reports the outcome; onStart does not call the callback, and a
	 * null response calls neither hook.
	 */
	public void fetchPromosWithCallback(final Context context, final PromoCallback callback) {

		handler = new Handler();

		// APIを呼ぶ
		final CalendarConfig config = CalendarConfig.getInstance();
		CalendarConfig.setCalendarId("calendar");
		CalendarConfig.setBaseUrlOverride(Settings2.getServerUrl());
		config.load(context, new ConfigListener() {

			@Override
			public void onStart() {
				resetPromoSettings();
			}

			@Override
			public void onError(int errorCode) {
				resetPromoSettings();
				callback.onFailure();
			}

			@Override
			public void onSuccess(final ServerResponse response) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (response != null) {
								applyPromoResponse(context, response);
								callback.onSuccess();
							}
						} catch (Exception e) {
							resetPromoSettings();
							e.printStackTrace();
							callback.onFailure();
						}
					}
				});
			}

			@Override
			public void onFailure() {
				resetPromoSettings();
				callback.onFailure();
			}
		}, true);
	}

	/**
	 * プロモ設定リセット
	 *
	 * プロモ情報の取得に失敗した場合に、プロモ設定をリセットする
	 */
	final void resetPromoSettings() {

		// When no store exists yet, nothing is reset.
		if (settingsStore != null) {

			// カテデコピックON/OFFフラグ
			settingsStore.putBoolean2("cat_decopic_flg", false);

			// 推奨アプリ更新案内
			settingsStore.putBoolean2("petacal_recommend_update_flg", false);

			// BOXフラグ
			settingsStore.putBoolean2("PREF_KEY_BOX_FLG", false);

			// 五ガイド
			settingsStore.putBoolean2("PREF_KEY_LIST_GUIDE_OPEN_FLG", false);
			settingsStore.putBoolean2("PREF_KEY_WEATHER_GUIDE_OPEN_FLG", false);
			// "-1" is the interval value stored after a reset, as opposed to a server-supplied
			// interval.
			settingsStore.putString2("PREF_KEY_FIVE_GUIDE_INTERVAL" , "-1");

			settingsStore.setHyokopetaFlag(false);

		}
	}

	/**
	 * プロモレスポンスの適用
	 *
	 * @param response プロモレスポンス
	 */
	public void applyPromoResponse(Context context, ServerResponse response) {
		// プロモ情報取得
		final ArrayList<HashMap<String, Object>> content = response.getResults();

		// バナーのバージョン情報を取得
		int bannerVersion = 0;
		// A missing or non-numeric version leaves 0; since saved versions start at 0, a version of
		// 0 never triggers an image reload in storeBanners.
		try {
			if (response.getVersion() != null) {
				bannerVersion = Integer.valueOf(response.getVersion()).intValue();
			}
		} catch (NumberFormatException e) {}
		
		// CPIのバージョン情報を取得
		int cpiVersion = 0;
		try {
			if (response.getCpiVersion() != null) {
				cpiVersion = Integer.valueOf(response.getCpiVersion()).intValue();
			}
		} catch (NumberFormatException e) {}

		// Each entry is checked against every name, and the matching step runs for it.
		if (content != null && content.size() > 0) {
			for (final HashMap<String, Object> map : content) {

				// デコピックフラグ
				if (map.get("app_name").equals(decopicAppName)) {
					applyDecopicFlag(context, map.get("status").toString());
				}

				// 更新案内フラグ
				if (map.get("app_name").equals(updateDialogAppName)) {
					applyUpdateDialogFlag(context, map.get("status").toString());
				}

				// BOXフラグ
				if (map.get("app_name").equals(boxAppName)) {
					applyBoxFlag(context, map.get("status").toString());
				}

				// 五ガイド
				if (map.get("app_name").equals(fiveGuideAppName)) {
					// Every one of the four fields must be present; a missing one throws from
					// toString, and the fetch callback then resets the flags.
					applyFiveGuide(context, map.get("list_status").toString(), map
							.get("weather_status").toString(), map.get("interval")
							.toString(), map.get("start_date").toString());
				}
				
				// ひょこぺた.
				if(hyokopetaAppName.equals(map.get("app_name"))){
					applyHyokopetaEntry(context, map);
				}
				
				// リマインダー広告
				if (map.get("app_name").equals(reminderAppName)) {
					applyReminderAd(context, map.get("status").toString());
				}
				
				// バナー（広告）リスト
				if (map.get("app_name").equals(bannerAppName)) {
					// The raw "package" value is passed through, and storeBanners checks its type.
					storeBanners(context, bannerVersion, map.get("package"));
				}
				
				// CPIリスト
				if (map.get("app_name").equals(cpiAppName)) {
					storeCpis(context, cpiVersion, map.get("package"));
				}
			}
		}

	}

	/**
	 * デコピックフラグ適用
	 *
	 * @param context コンテキスト
	 * @param flag フラグ
	 */
	private void applyDecopicFlag(Context context, String flag) {

		// Only the exact string "1" enables the flag; null or any other value disables it.
		if ("1".equals(flag)) {

			settingsStore.putBoolean2("cat_decopic_flg", true);

			final PackageManager pManager = context.getPackageManager();
			// While enabled and the app is not installed, a day counter capped at 4 is advanced
			// with the same end-of-day rule as advanceDailyCounter; if the app is installed, the
			// counter is left alone.
			try {
				// デコピックが入っているかチェック
				pManager.getApplicationInfo(PackageNames.decopicPackage, 0);
			} catch (PackageManager.NameNotFoundException e) {
				// パッケージが存在しない場合

				// 現在の日付を取得
				final Calendar currentCalendar = Calendar.getInstance();

				// 起動日
				final Calendar openCalendar = Calendar.getInstance();
				openCalendar.setTimeInMillis(settingsStore.getLong("cat_decopic_unix", 0L));

				// 起動日を超えた場合
				if (currentCalendar.after(openCalendar)) {
					// カウンタが4未満の場合のみ加算する
					int openDateCount = settingsStore.getInt("cat_decopic_index", 0);
					// Example: an index of 3 becomes 4, and from then on it stays at 4.
					if (openDateCount < 4) {
						final int year = currentCalendar.get(Calendar.YEAR);
						final int month = currentCalendar.get(Calendar.MONTH);
						final int day = currentCalendar.get(Calendar.DATE);
						final Calendar endWeek = Calendar.getInstance();
						endWeek.clear();
						// 今日の23時59分59秒のセットを行う
						endWeek.set(year, month, day, 23, 59, 59);

						settingsStore.putInt2("cat_decopic_index", openDateCount + 1);
						// 終了時間をセットする
						settingsStore.putLong2("cat_decopic_unix", endWeek.getTimeInMillis());
					}
				}
			}

		} else {
			settingsStore.putBoolean2("cat_decopic_flg", false);
		}
	}

	/**
	 * 更新案内フラグ
	 *
	 * @param context コンテキスト
	 * @param flag フラグ
	 */
	private void applyUpdateDialogFlag(Context context, String flag) {

		// Only "1" turns the update notice on; any other value, including null, turns it off.
		if ("1".equals(flag)) {

			settingsStore.putBoolean2("petacal_recommend_update_flg", true);

		} else {

			settingsStore.putBoolean2("petacal_recommend_update_flg", false);
		}
	}

	/**
	 * BOXフラグ
	 *
	 * @param context コンテキスト
	 * @param status フラグ
	 */
	private void applyBoxFlag(Context context, String status) {

		if ("1".equals(status)) {

			settingsStore.putBoolean2("PREF_KEY_BOX_FLG", true);

		} else {

			settingsStore.putBoolean2("PREF_KEY_BOX_FLG", false);
		}
	}

	
	
	
	/**
	 * ステータスフラグ
	 *
	 * @param context コンテキスト
	 * @param status フラグ
	 */
	private void applyStatusFlag(Context context, String status) {

		// Only "1" sets the flag; anything else clears it.
		if ("1".equals(status)) {
			settingsStore.setHyokopetaFlag(true);

		} else {
			settingsStore.setHyokopetaFlag(false);
		}
	}
	
	/**
	 * ひょこぺ広告のための情報を取得して保持する.
	 * 
	 * @param context コンテキスト
	 * @param hyokopetaEntry ひょこぺ配信情報
	 */
	private void applyHyokopetaEntry(Context context, HashMap<String, Object> hyokopetaEntry) {
		
		// まずはステータスを書き換え
		if(	hyokopetaEntry.get("status")!=null) {
			// The status is applied even when required fields are missing and the other values are
			// not updated.
			applyStatusFlag(context, hyokopetaEntry.get("status").toString());	
		}
		
		// 必須項目を取得出来たか判断
		boolean result = hasRequiredFields(context, hyokopetaEntry);
		
		// 各種反映処理
		if(result == true){
			// Only presence is checked beforehand; the version, interval and action type are
			// parsed with parseInt, so a non-numeric value throws after the name and image name
			// have already been written.
			settingsStore.setYokopetaSname(hyokopetaEntry.get("CLIENT_KEY_XML_TAG_SNAME").toString());
	        settingsStore.setYokopetaImgname(hyokopetaEntry.get("CLIENT_KEY_XML_TAG_IMGNAME").toString());
	        settingsStore.setYokopetaVersion(
	        		Integer.parseInt(
	        				hyokopetaEntry.get("CLIENT_KEY_XML_TAG_VERSION").toString()
	        				));
	
	        // Only "1" stores true for the flag.
	        if("1".equals(hyokopetaEntry.get("CLIENT_KEY_XML_TAG_FLAG").toString())) {
	            settingsStore.setYokopetaFlag(Boolean.valueOf(true));
	        } else {
	            settingsStore.setYokopetaFlag(Boolean.valueOf(false));
	        }
	        settingsStore.setYokopetaStartDate(hyokopetaEntry.get("CLIENT_KEY_XML_TAG_STARTDATE").toString());
	        settingsStore.setYokopetaEndDate(hyokopetaEntry.get("CLIENT_KEY_XML_TAG_ENDDATE").toString());
	        settingsStore.setYokopetaInterval(
	        		Integer.parseInt(
	        				hyokopetaEntry.get("interval").toString()
	        				));
	        settingsStore.setYokopetaActionType(
	        		Integer.parseInt(
	        				hyokopetaEntry.get("CLIENT_KEY_XML_TAG_ACTIONTYPE").toString()
	        				));
	        settingsStore.setYokopetaSiteUrl(hyokopetaEntry.get("CLIENT_KEY_XML_TAG_SITEURL").toString());
	        settingsStore.setYokopetaUrlScheme(hyokopetaEntry.get("CLIENT_KEY_XML_TAG_URLSCHEME").toString());
		}
	}
	
	/**
	 * ひょこぺの必須情報を確認する.
	 * 
	 * @param context コンテキスト
	 * @param hyokopetaEntry ひょこぺ配信情報
	 * @return 必須項目がすべて揃っていればtrue
	 */
	private boolean hasRequiredFields(Context context, HashMap<String, Object> hyokopetaEntry){
		
		// Every key must map to a non-null value for the entry to be applied.
		final String[] reqParams = { 
				"CLIENT_KEY_XML_TAG_SNAME", 
				"CLIENT_KEY_XML_TAG_IMGNAME", 
				"CLIENT_KEY_XML_TAG_VERSION",
				"CLIENT_KEY_XML_TAG_FLAG", 
				"CLIENT_KEY_XML_TAG_STARTDATE", 
				"CLIENT_KEY_XML_TAG_ENDDATE",
				"interval", 
				"CLIENT_KEY_XML_TAG_ACTIONTYPE",
				"CLIENT_KEY_XML_TAG_SITEURL", 
				"CLIENT_KEY_XML_TAG_URLSCHEME"
		}; 
		boolean result = false;
		String loseParam = null;
		
		// The loop stops at the first missing key, so only one missing name is reported even if
		// several are absent.
		for(String tmp : reqParams) {
			if(hyokopetaEntry.get(tmp) == null){
				loseParam = tmp;
				break;
			}
		}			
		if(loseParam != null){
			String tracBuf = "yokopeta_xml_get";
			AccessTracker at = new AccessTracker(context);
			// The name of the first missing key is sent to the tracker, and false is returned.
			at.trackAccess(tracBuf, loseParam, 3); 	// 不足した情報を記録して終了 
		}else{
			result = true; 							// 必須項目の揃い踏み
		}
		return result;
	}
	
	

	/**
	 * リマインダー広告のためのステータスを保持する
	 * 
	 * @param context コンテキスト
	 * @param status ステータス
	 */
	private void applyReminderAd(Context context, String status) {
		int applyFlag = 0;
		// A non-numeric status falls back to ad type 0.
		try {
			applyFlag = Integer.valueOf(status);
		} catch (Exception e) {
			applyFlag = 0;
		}

		// The ad type is overwritten by every response that contains this entry.
		ReminderPreferences pref = new ReminderPreferences(context);
		pref.setAdType(applyFlag);
	}

	private void applyFiveGuide(Context context,String liststatus, String weatherstatus, String interval, String startDate) {
		if ("1".equals(liststatus)) {
            settingsStore.putBoolean2("PREF_KEY_LIST_GUIDE_OPEN_FLG", true);
        } else {
            settingsStore.putBoolean2("PREF_KEY_LIST_GUIDE_OPEN_FLG", false);
        }
		if ("1".equals(weatherstatus)) {
            settingsStore.putBoolean2("PREF_KEY_WEATHER_GUIDE_OPEN_FLG", true);
        } else {
            settingsStore.putBoolean2("PREF_KEY_WEATHER_GUIDE_OPEN_FLG", false);
        }
		// The start date and interval are stored exactly as received, without any validation.
		settingsStore.putString2("PREF_KEY_FIVE_GUIDE_START_DATE" , startDate);
		settingsStore.putString2("PREF_KEY_FIVE_GUIDE_INTERVAL" , interval);
	}
	
	private void storeBanners(Context context, int xmlVersion, Object banners) {
		if (settingsStore == null) {
			settingsStore = new AppPrefs(context);
		}
		
		ArrayList<HashMap<String, Object>> items = null;
		
		Locale locale = Locale.getDefault();
		// The language the banners were last saved under; a change in language forces the images
		// to be fetched again.
		String myLang = settingsStore.getString("petacal_menu_banner_lang", AppPrefs.nullString);
		
		// 保持バージョン
		int savedXmlVersion = settingsStore.getInt("petacal_menu_xml_version", 0);
		
		try {
			// Only the ArrayList type is checked at runtime; a null value leaves items null, and
			// the method then changes nothing, keeping the previous list.
			items = (ArrayList<HashMap<String, Object>>) banners;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		if(items != null){
			
			// The list is emptied on each successful call, so it holds only the banners from the
			// latest response.
			if(bannerItems == null){
				bannerItems = new ArrayList<BannerItem>();
			}else if(!bannerItems.isEmpty()){
				// isEmpty:list内に要素が空であればtrue
				bannerItems.clear();
			}
			
			// 端末の言語が保存されている言語と異なる場合は言語を保存しバージョンをリセット
			if (locale != null && !locale.getLanguage().equals(myLang)) {
				
				// Example: saved version 5, language changed, fetched version 5 gives 0 < 5, so
				// the images are downloaded again.
				savedXmlVersion = 0;
				settingsStore.putString2("petacal_menu_banner_lang", locale.getLanguage());
			}
			
			// 保存されているバージョンより取得したXML番号が大きい場合、バナー画像ファイルを削除
			if (savedXmlVersion < xmlVersion) {
				
				try{
					// The old images are deleted before the new downloads start, so banners of the
					// old version have no image until their download finishes.
					File dir = new File(context.getFilesDir(), "banner");
					
					if (dir.exists()) {
						
						// ディレクトリの下のファイルをすべて削除
						for (File tmpFile: dir.listFiles()) {
							tmpFile.delete();
						}
						
						// ディレクトリ削除
						dir.delete();
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			for(HashMap<String,Object> banner : items){
				
				try{
					// A missing or non-numeric action makes Integer.valueOf throw
					// NumberFormatException, and that banner is skipped.
					BannerItem bannerItem = new BannerItem(this, (String)banner.get("url"), (String)banner.get("package"), Integer.valueOf((String)banner.get("action")) );
					// Action-0 banners are still listed (nextBanner skips them), but images are
					// downloaded only for non-zero actions and only when the version has risen.
					bannerItems.add(bannerItem);
					
					// 保存されているバージョンより取得したXML番号が大きい場合、画像ファイルを保存する
					if (savedXmlVersion < xmlVersion && !"0".equals(banner.get("action"))) {
						
						// 画像ファイルを保存する
						final Intent intent = new Intent(context, FileDLService.class);
						intent.putExtra("url", (String)banner.get("url"));
						context.startService(intent);
					}
					
				}catch(NumberFormatException e){
					// String→Int変換失敗は読み飛ばす
				}
			}
			
			// The version is saved only after the loop, so a later call with the same version
			// skips both the deletion and the downloads.
			if (savedXmlVersion < xmlVersion) {
				// 現在のバージョンを保存
				settingsStore.putInt2("petacal_menu_xml_version", xmlVersion);
			}
		}
	}
	
	/**
	 * 表示バナー用の機能
	 */
	public static BannerItem nextBanner(Context context){
		
		int bannerIndex;
		
		if(bannerItems == null) return null;
		
		if(bannerItems.size()> 0){
			
			if (settingsStore == null) {
				settingsStore = new AppPrefs(context);
			}
			
			// The stored index points to the banner after the last one shown, giving a round-robin
			// across calls.
			bannerIndex = settingsStore.getInt("petacal_menu_banner_index", 0);
			
			// An index past the end, for example after the list has shrunk, restarts at 0.
			if(bannerIndex > bannerItems.size() - 1){
				bannerIndex = 0;
			}
			
			final int index = bannerIndex;
            // Walks the list circularly from the stored index and returns null after a full circle
            // with nothing showable. Example: three items, stored index 2, item 2 unavailable,
            // item 0 available: item 0 is returned and 1 is stored.
            while (bannerItems.get(bannerIndex) != null) {
	            // Action が 0 の場合は次のバナーに移動
	        	if(bannerItems.get(bannerIndex).getAction()==0 || !isBannerAvailable(context, bannerItems.get(bannerIndex))){
	        		bannerIndex++;
	        		if(bannerIndex > bannerItems.size() - 1){
	        			bannerIndex = 0;
	        		}
	        		if(bannerIndex==index){
	        			return null; // 無限ループ回避
	        		}
	        	}else{
	        		
	        		final BannerItem item = bannerItems.get(bannerIndex);
	        		// The stored value can equal the list size, and the range check above wraps it
	        		// to 0 on the next call.
	        		settingsStore.putInt2("petacal_menu_banner_index", bannerIndex+1);				
					return item;
	        	}
            }
        }else{			
        	return null;
        }
        return null;
	}
	
	private static boolean isBannerAvailable(Context context, BannerItem item) {
		// Unless a branch sets it, the result stays false, so action codes without a branch are
		// never shown.
		boolean available = false;
		
		// Action 1 is shown only while its package is not installed.
		if (item.getAction() == 1) {
			try {
				context.getPackageManager().getApplicationInfo(item.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				available = true;
			}
		}
		else if (item.getAction() == 2) {
			// Action 2 is shown only while the stamp history maximum is below 45.
			if (new StampPreferences(context).getHistoryMax() < 45) {
				available = true;
			}
		}
		else if (item.getAction() == 3) {
			// アクション3は表示しない
		}
		else if (item.getAction() == 5) {
			try {
				// On older SDKs the lookup is skipped, no exception occurs, and the banner stays
				// hidden.
				if(Build.VERSION.SDK_INT >= 10) { // GINGERBREAD_MR1
					context.getPackageManager().getApplicationInfo(item.packageName, 0);
				}
			} catch (PackageManager.NameNotFoundException e) {
				available = true;
			}
		}
		else if (item.getAction() == 6) {
			try {
				if (Build.VERSION.SDK_INT >= 14) { // ICE_CREAM_SANDWICH
					context.getPackageManager().getApplicationInfo(item.packageName, 0);
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				available = true;
			}
		}
		else if (item.getAction() == 10) {
			// Actions 10 and 11 apply only in a Japanese locale: they are shown when a fixed
			// package is absent, and when it is installed an analytics event is logged and the
			// banner is hidden.
			boolean jpon = LocaleUtils.isJapanese();
			if(jpon){
				try {
					context.getPackageManager().getApplicationInfo(PackageNames.transitPackage, 0);
					FlurryWrapper.logEvent("EVENT_SETTING_YAHOO_ROSEN_BANNER_VIEW");
				}
				catch (Exception e) {
					available = true;
				}
			}
		}
		else if (item.getAction() == 11) {
			// 日本語環境の場合のみ
			boolean jpon = LocaleUtils.isJapanese();
			if(jpon){
				// アプリがインストールされているかを判断
				try {
					context.getPackageManager().getApplicationInfo( PackageNames.couplesPackage, 0 );
					FlurryWrapper.logEvent("EVENT_SETTING_EUREKA_BANNER_VIEW");
				}catch(Exception e){
					available = true;
				}
			}
		}
		
		return available;
	}
	
	private void storeCpis(Context context, int xmlVersion, Object cpis) {
		if (settingsStore == null) {
			settingsStore = new AppPrefs(context);
		}
		
		ArrayList<HashMap<String, Object>> items = null;
		
		Locale locale = Locale.getDefault();
		// Mirrors storeBanners, using its own language and version keys and its own "cpi" image
		// directory.
		String myLang = settingsStore.getString("PREF_KEY_MENU_CPI_LANG", AppPrefs.nullString);
		
		// 保持バージョン
		int savedXmlVersion = settingsStore.getInt("PREF_KEY_MENU_CPI_VERSION", 0);
		
		try {
			items = (ArrayList<HashMap<String, Object>>) cpis;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		if(items != null){
			
			if(cpiItems == null){
				cpiItems = new ArrayList<LocaleChecker>();
			}else if(!cpiItems.isEmpty()){
				// isEmpty:list内に要素が空であればtrue
				cpiItems.clear();
			}
			
			// 端末の言語が保存されている言語と異なる場合は言語を保存しバージョンをリセット
			if (locale != null && !locale.getLanguage().equals(myLang)) {
				
				savedXmlVersion = 0;
				settingsStore.putString2("PREF_KEY_MENU_CPI_LANG", locale.getLanguage());
			}
			
			// 保存されているバージョンより取得したXML番号が大きい場合、画像ファイルを削除
			if (savedXmlVersion < xmlVersion) {
				
				try{
					File dir = new File(context.getFilesDir(), "cpi");
					
					if (dir.exists()) {
						
						// ディレクトリの下のファイルをすべて削除
						for (File tmpFile: dir.listFiles()) {
							tmpFile.delete();
						}
						
						// ディレクトリ削除
						dir.delete();
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			for(HashMap<String,Object> cpi : items){
				
				try{
					// Each CPI entry also keeps its text and the fetched version; a missing or
					// non-numeric action skips the entry.
					LocaleChecker cpiItem = new LocaleChecker(this, (String)cpi.get("url"), (String)cpi.get("package"), (String)cpi.get("text"), Integer.valueOf((String)cpi.get("action")), xmlVersion );
					
					cpiItems.add(cpiItem);

					// 保存されているバージョンより取得したXML番号が大きい場合、画像ファイルを保存する
					if (savedXmlVersion < xmlVersion && !"0".equals(cpi.get("action"))) {
						
						// 画像ファイルを保存する
						final Intent intent = new Intent(context, FileDLService.class);
						// The type and text extras tell the download service that this image
						// belongs to a CPI entry.
						intent.putExtra("type", cpiAppName);
						intent.putExtra("url", (String)cpi.get("url"));
						intent.putExtra("text", (String)cpi.get("text"));
						context.startService(intent);
						
						// The homee_web settings are set only when that entry's image is
						// downloaded, which means the version rose and the action is non-zero.
						if ("homee_web".equals(cpi.get("app_name"))) {
						
							SettingsPreferences.setHomeeWeb(context, 1);
							settingsStore.setHomewebPresentNew(false);
						}
					}
					
				}catch(NumberFormatException e){
					// String→Int変換失敗は読み飛ばす
				}
			}
			
			if (savedXmlVersion < xmlVersion) {
				// 現在のバージョンを保存
				settingsStore.putInt2("PREF_KEY_MENU_CPI_VERSION", xmlVersion);
			}
		}
	}

	/**
	 * パッケージ名に一致するCPI情報を返す
	 */
	public static LocaleChecker findCpi(String packageName){
		
		if(cpiItems == null) return null;
		
		if(cpiItems.size()> 0){
			
			for (int i = 0; i<cpiItems.size(); i++)
			{
				// A linear scan where the first entry with a matching package wins; a null
				// packageName throws when the list is not empty.
				if(packageName.equals(cpiItems.get(i).getPackageName())){
					return cpiItems.get(i);
				}
			}
        } else {
			return null;
		}
		
		return null;
	}
}
