/*
 * Runs the app's launch sequence and ends by handing off to the main screen or the boot lock
 * screen. At creation it records how the app was started: a notification tap, a VIEW intent with a
 * URI, or a skip-splash request. reset() then optionally starts background server loads and GCM
 * registration, and calls showBackupDialogOrStart(), which may offer an external-backup restore
 * before calling startNextScreen(). startNextScreen() works as a chain: each pass launches at most
 * one dialog or activity, and onActivityResult re-enters it. Before each launch it updates a
 * preference or field so the next pass moves past that step.
 */
package com.privinex.calendar;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.cf.common.android.ClientConfig;
import com.cf.common.android.ClientConfigListener;
import com.cf.common.android.ClientConfigLoader;
import com.cf.common.android.NoticesListener;
import com.cf.common.android.NoticesLoader;
import com.cf.common.android.NoticesResult;
import com.privinex.calendar.ads.DisplayFlagInitTask;
import com.privinex.calendar.alarm.AlarmReSetReceiver;
import com.privinex.calendar.alarm.AlarmReceiver;
import com.privinex.calendar.alarm.AlarmScheduler;
import com.privinex.calendar.alarm.NotificationPrefUtil;
import com.privinex.calendar.connect.PackageNames;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.core.SDCardDialogActivity;
import com.privinex.calendar.core.UsageTracker;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.database.StampDatabase;
import com.privinex.calendar.dialog.PeronDialogActivity;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.fireworks.FireworksActivity;
import com.privinex.calendar.fireworks.FireworksPreferences;
import com.privinex.calendar.reminder.ReminderPreferences;
import com.privinex.calendar.settings.FileDLService;
import com.privinex.calendar.settings.LocaleUtils;
import com.privinex.calendar.settings.ThemeSettableActivity;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.tracking.ConversionTracker;
import com.privinex.calendar.util.AccessTracker;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.DateUtil;
import com.privinex.calendar.util.DialogResultListener;
import com.privinex.calendar.util.ExpiryChecker;
import com.privinex.calendar.util.MessageDialogFragment;
import com.privinex.calendar.util.ViewUtil;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.weather.WeatherPrefs;
import com.privinex.calendar.weather.WeatherReceiver;
import com.privinex.calendar.weather.WeatherSettingActivity;
import com.privinex.calendar.widget.CalendarWidget;
import com.privinex.calendar.widget.CalendarWidget4x4;
import com.privinex.calendar.widget.CalendarWidgetMonth;
import com.privinex.calendar.widget.WidgetIntents;
import com.privinex.calendar.widget.WidgetPrefs;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import jp.co.weltalin.android.common.apn.YAINModel;
import jp.co.weltalin.android.common.apn.YAINService;
import jp.co.weltalin.android.common.apn.PromotionDialog;

public class BootActivity extends ThemeSettableActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to decide whether to
	 * re-enter the startNextScreen chain or finish.
	 */
	private final int REQUEST_WIDGET_SETUP = 1;
	private final int REQUEST_WIDGET_RECOMMEND = 2;
	private final int REQUEST_SDCARD_SETUP = 3;
	private final int REQUEST_LICENSE_CHECK = 4;
	private final int REQUEST_SDCARD_DIALOG = 5;
	private final int REQUEST_WEATHER_RECOMMEND = 6;
	private final int REQUEST_DEFAULT_SCHEDULE = 7;
	private final int REQUEST_UPDATE_DIALOG = 8;
	private final int REQUEST_VIEW_URI = 9;
	private final int REQUEST_NOTIFICATION_RECOMMEND = 10;
	private final int REQUEST_AGREEMENT = 11;
	private final int REQUEST_PERON_DIALOG = 12;
	private final int REQUEST_ABTEST_LIMIT = 100;

	/**
	 * Created lazily on the background thread of startGcmRegistration and reused if registration
	 * runs again on this instance.
	 */
	GoogleCloudMessaging gcm;

	/**
	 * When false, reset() skips the server loads and the 100 ms delay and continues straight into
	 * the boot chain.
	 */
	private boolean showSplash;
	/**
	 * Set when the update dialog is launched, so the pass that resumes after it skips the promo
	 * fetch that was already started.
	 */
	private boolean recommendShown;
	/**
	 * Set together with viewUri in onStart for ACTION_VIEW launches; it suppresses the restore
	 * prompt and routes the URI to the backup dialog once.
	 */
	private boolean fromActionView;
	private Uri viewUri;
	/**
	 * Holds the version code stored before checkVersionUpdate overwrites it, so the update dialog
	 * receives the previously installed version.
	 */
	private int lastVersionCode;
	/**
	 * Forwarded to the next screen as the "Notification" extra.
	 */
	private boolean fromNotification;
	/**
	 * True from construction and cleared the first time startNextScreen launches the app-info
	 * dialog, so later passes of the chain skip that step.
	 */
	private boolean pendingAppInfoCheck;
	/**
	 * Limits the fireworks import screen to one showing per activity instance, even though
	 * startNextScreen re-enters after it returns.
	 */
	private boolean fireworksAsked;

	public BootActivity() {
		showSplash = true;
		recommendShown = false;
		fromActionView = false;
		viewUri = null;
		lastVersionCode = 0;
		fromNotification = false;
		pendingAppInfoCheck = true;
		gcm = null;
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.d("BootActivity", "onCreate Start");

		// インフォメーションボックス
		if (!(pendingAppInfoCheck && PromotionDialog.hasAppInfo(getIntent()))) {
			// pendingAppInfoCheck is always true at this point because only the constructor has
			// set it, so the service starts exactly when the launch intent carries no app info.
			Intent yahooAppStaterIntent = YAINService.createIntent(
					getApplicationContext(), R.drawable.ic_launcher);
			yahooAppStaterIntent.putExtra(
					"EXTRA_LAUNCH_ACTIVITY_NAME", new ComponentName(
							getPackageName(),
							BootActivity.class.getCanonicalName()));
			startService(yahooAppStaterIntent);
		}

		ConversionTracker.sendConversion2(this, getIntent());
		// A nonzero extra marks a launch from the auto-update notification, and its value is
		// logged as the access label; 0 means absent.
		int notificationCode = getIntent().getIntExtra(
				"auto_update_notification_tap", 0);
		if (notificationCode != 0) {
			new AccessTracker(this).trackAccess("update_notification_ct",
					Integer.toString(notificationCode), 1);
		}

		setAutoLock(false);
		setShowLock(false);
		// The splash stays on for ACTION_VIEW launches even when skip_splash is set, unless
		// MainActivity is already running.
		if (MainActivity.running) {
			showSplash = false;
		} else if (getIntent() != null
				&& !Intent.ACTION_VIEW.equals(getIntent().getAction())
				&& getIntent().getBooleanExtra("skip_splash", false)) {
			showSplash = false;
		}
		// Receivers and alarms are refreshed on every launch, whether or not a splash follows.
		WeatherReceiver.registerScreenOnReceiver(getApplicationContext());
		AlarmReSetReceiver.resetAlarms(getApplicationContext());
		// Opens the stamp database on a separate thread so the UI thread isn't blocked by the
		// first open.
		new Thread(new Runnable() {
			public void run() {
				StampDatabase.getDatabase(getApplicationContext());
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("BootActivity", "onStart()");
		FlurryWrapper.startSession(this);

		Intent intent;
		intent = getIntent();
		// A launch whose action is "launch_type_notification" is remembered and passed on to the
		// next screen later.
		if (intent != null
				&& "launch_type_notification".equals(intent
						.getAction())) {
			fromNotification = true;
			FlurryWrapper.logEvent("EVENT_APP_START_WITH_NOTIFICATION_SERVICE");
		}
		// The URI is kept so startNextScreen can open the backup dialog with it.
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			// ActionViewでアプリ起動
			fromActionView = true;
			viewUri = intent.getData();
			FlurryWrapper
					.logEvent("EVENT_APP_START_WITH_ACTION_VIEW");
		} else if (intent.getExtras() != null) {
			FlurryWrapper.logLaunchSource(getApplicationContext(), intent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryWrapper.endSession(this);
	}

	protected int contentViewId() {
		return R.layout.boot;
	}

	public void reset() {
		super.reset();

		Stamp.refreshSettings(getApplicationContext());
		Settings2 settings = Settings2.load(getApplicationContext());
		// The initial version code is written only once, when the stored value is still 0.
		if (settings.getInitialVersionCode() == 0) {
			settings.saveInitialVersionCode(getApplicationContext());
		}

		// Without a splash the chain starts at once; with it, the network work is kicked off first
		// and the chain starts after a 100 ms post.
		if (!this.showSplash) {
			showBackupDialogOrStart();
		} else {
			// GCM registration is attempted only when Play Services report success; a recoverable
			// error shows a dialog instead.
			if (checkPlayServices()) {
				startGcmRegistration();
			}
			loadAdsFromServer();
			loadBannerAds();
			requestAbTest();

			// Start next screen after delay
			Handler handler = new Handler();
			// The posted runnable runs on the Handler's looper, which gives the splash layout a
			// brief moment to appear before any dialog is shown.
			handler.postDelayed(new Runnable() {
				public void run() {
					showBackupDialogOrStart();
				}
			}, 100);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Every listed code resumes the chain with no check on resultCode, except the agreement
		// screen. A code not listed here does nothing, so the chain stops.
		switch (requestCode) {
		case REQUEST_WIDGET_SETUP:
		case REQUEST_WIDGET_RECOMMEND:
		case REQUEST_SDCARD_SETUP:
		case REQUEST_LICENSE_CHECK:
		case REQUEST_SDCARD_DIALOG:
		case REQUEST_WEATHER_RECOMMEND:
		case REQUEST_DEFAULT_SCHEDULE:
		case REQUEST_UPDATE_DIALOG:
			startNextScreen();
			return;
		case REQUEST_VIEW_URI:
			startNextScreen();
			return;
		// Declining the terms (any result other than RESULT_OK) closes the boot screen without
		// reaching the main screen.
		case REQUEST_AGREEMENT:
			if (resultCode == RESULT_OK) {
				startNextScreen();
			} else {
				finish();
			}
			return;
		case REQUEST_NOTIFICATION_RECOMMEND:
			startNextScreen();
			return;
		case REQUEST_PERON_DIALOG:
			startNextScreen();
			return;
		}
	}

	// ダイアログ・次画面の出し分け
	void startNextScreen() {
		final AppPrefs appPrefs = new AppPrefs(getApplicationContext());

		long installTime = getSettings().getInitializedDate(this);

		// \u30aa\u30fc\u30ca\u30fc\u5909\u66f4\u30c0\u30a4\u30a2\u30ed\u30b0(\u6642\u9650\u5207)
		if (appPrefs.getOwnerChangeDialogOpen() != 2 && installTime != 0
				&& installTime < 1421852400L) {
			// The owner-change flag has three states: 1 means the dialog has been shown, and 2
			// means it was answered or skipped. Any value other than 2 shows the dialog again on a
			// later start. It applies only when the install time is nonzero and before a fixed
			// cutoff.
			if (LocaleUtils.isJapanese()) {
				try {
					MessageDialogFragment owner = MessageDialogFragment
							.newInstance(getResources().getString(R.string.owner_change), getResources().getString(R.string.agree_text));
					owner.setListener(new DialogResultListener() {
						public void onDialogResult(Bundle bundle) {
							appPrefs.setOwnerChangeDialogOpen(2);
							startNextScreen();
						}
					});
					// The flag is set to 1 before the dialog is added, and only the dialog's
					// listener moves it to 2 and continues the chain. If adding the fragment
					// throws, the exception is swallowed and the pass falls through to the next
					// steps.
					appPrefs.setOwnerChangeDialogOpen(1);
					owner.setCancelable(false);
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.add(owner, null);
					ft.commitAllowingStateLoss();
					return;
				} catch (Exception e) {
				}
			} else {
				appPrefs.setOwnerChangeDialogOpen(2);
			}
		}

		// YAINからのアプリ起動の場合直接スタート
		if (pendingAppInfoCheck && PromotionDialog.hasAppInfo(getIntent())) {
			// Cleared before launching, so the pass that resumes from REQUEST_PERON_DIALOG goes on
			// to the agreement check.
			pendingAppInfoCheck = false;
			YAINModel.AppInfo appInfo = getIntent().getParcelableExtra(
					"APP_INFO");
			int notificationIcon = getIntent().getIntExtra(
					"NOTIFICATION_ICON", -1);
			Intent intent = new Intent(this, PeronDialogActivity.class);
			intent.putExtra("APP_INFO", appInfo);
			intent.putExtra("NOTIFICATION_ICON", notificationIcon);
			startActivityForResult(intent, REQUEST_PERON_DIALOG);
			return;
		}

		// 利用規約同意ダイアログ
		getSettings().refreshTermsAgreement(getApplicationContext());

		boolean agreement = getSettings().isAgreementDialogShown(getApplicationContext());

		// Japanese locales are marked as agreed without any screen. Other locales must pass the
		// agreement activity, whose result is handled in onActivityResult.
		if (!agreement && LocaleUtils.isJapanese()) {	// 日本語の場合は常に同意済みにする
			getSettings().markAgreementDialogShown(getApplicationContext());
		} else {
			if (!agreement) {
				startActivityForResult(IntentFactory.agreementDialogIntent(getApplicationContext()), REQUEST_AGREEMENT);
				return;
			}
		}

		// ActionView経由でintent受け取り
		if (fromActionView && viewUri != null) {
			startActivityForResult(
					IntentFactory.backupDialogIntent(getApplicationContext(),
							viewUri), REQUEST_VIEW_URI);
			// Cleared after launching, so the resumed pass doesn't open the same URI again.
			fromActionView = false;
			return;
		}

		// The chain resumes after the SD-card dialog and runs this check again.
		if (SDCardDialogActivity.shouldShowSdCardDialog(getApplicationContext())) {
			startActivityForResult(IntentFactory
					.sdCardDialogIntent(getApplicationContext()),
					REQUEST_SDCARD_DIALOG);
			return;
		}

		WidgetPrefs widgetPrefs = new WidgetPrefs(getApplicationContext());
		WeatherPrefs weatherPrefs = new WeatherPrefs(getApplicationContext());
		NotificationPrefUtil notificationPrefUtil = new NotificationPrefUtil(
				getApplicationContext());

		// All recommendation dates below are stored and compared in seconds, taken from this one
		// timestamp.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		// ウィジェットのレコメンドダイアログ
		if (!isLaunchedToday()
				&& appPrefs.getNewDateCount() > PromoManager.promoThreshold
				&& !hasAnyWidget() && !widgetPrefs.isRecommendOff()
				&& cal.getTimeInMillis() / 1000
						- widgetPrefs.getRecommendDate() > 7 * 24 * 3600) {
			// The widget recommendation needs all of these: not the install day, enough new-date
			// count, no widget placed, recommendations not turned off, and more than 604800 s (7
			// days) since the last one. Storing now first keeps the resumed pass from showing it
			// again; for example, at 6 days (518400 s) it stays hidden.
			widgetPrefs.setRecommendDate(cal.getTimeInMillis() / 1000);

			startActivityForResult(IntentFactory
					.calendarWidgetRecommendIntent(getApplicationContext()),
					REQUEST_WIDGET_RECOMMEND);
			return;
		}

		// 天気予報設定のレコメンドダイアログ
		boolean weatherConfigured = false;
		// Weather counts as configured when the enabled "code" setting is a non-empty string.
		String code = WeatherManager.getEnabledSetting(this, "code");
		if (code != null && code.length() > 0) {
			weatherConfigured = true;
		}

		boolean widgetConfigured;
		// A widget recommendation date of 0 means the widget dialog was never shown, so the
		// weather step instead requires a placed widget. Once the widget dialog has been shown,
		// the weather step waits for its 24-hour gap below.
		if (widgetPrefs.getRecommendDate() == 0) {
			// カレンダーウィジェットは表示時間が24時間経っているかどうかは考慮せず
			widgetConfigured = hasAnyWidget();
		} else {
			// 正規のダイアログ表示
			widgetConfigured = true;
		}
		if (!isLaunchedToday() && LocaleUtils.isJapanese()
				&& appPrefs.getNewDateCount() > PromoManager.promoThreshold
				&& widgetConfigured
				&& cal.getTimeInMillis() / 1000 > widgetPrefs
						.getRecommendDate()
						+ (DateUtil.hoursToMillis(24) / 1000)
				&& !weatherConfigured
				&& !weatherPrefs.isRecommendOff()
				&& cal.getTimeInMillis() / 1000
						- weatherPrefs.getRecommendDate() > 7 * 24 * 3600) {
			// Shown only for Japanese locales, on a later day than install, at least 24 hours
			// after the widget recommendation date and 7 days after the last weather
			// recommendation, when weather is unset and recommendations are on. With a widget date
			// of 0, the 24-hour test always passes.
			weatherPrefs.setRecommendDate(cal.getTimeInMillis() / 1000);
			startActivityForResult(IntentFactory
					.calendarWeatherRecommendIntent(getApplicationContext()),
					REQUEST_WEATHER_RECOMMEND);
			return;
		}

		boolean showNotificationDialog;
		if (!LocaleUtils.isJapanese()) {	// 海外は天気予報ダイアログの条件を考慮しない
			showNotificationDialog = true;
		} else {
			// In Japanese locales the notification dialog waits for the weather step: it needs
			// weather configured, or 24 hours passed since the weather recommendation. A weather
			// recommendation date of 0 requires weather configured.
			if (weatherPrefs.getRecommendDate() == 0) {
				// 天気予報は表示時間が24時間経っているかどうかは考慮せず
				showNotificationDialog = weatherConfigured;
			} else {
				// 正規のダイアログ表示
				showNotificationDialog = weatherConfigured
						|| cal.getTimeInMillis() / 1000 > weatherPrefs.getRecommendDate() + (DateUtil.hoursToMillis(24) / 1000);
			}
		}

		if (!isLaunchedToday()
				&& showNotificationDialog
				&& appPrefs.getNewDateCount() > PromoManager.promoThreshold
				&& cal.getTimeInMillis() / 1000 > widgetPrefs.getRecommendDate() + (DateUtil.hoursToMillis(24) / 1000)
				&& !notificationPrefUtil.isServiceEnabled()
				&& !notificationPrefUtil.isRecommendNotificationOff()
				&& cal.getTimeInMillis() / 1000
						- notificationPrefUtil.getRecommendDate() > 7 * 24 * 3600) {
			// The date is stored before launching, so the next pass sees less than 7 days elapsed
			// and skips this dialog.
			notificationPrefUtil.setRecommendDate(cal.getTimeInMillis() / 1000);
			startActivityForResult(IntentFactory
					.notificationRecommendIntent(getApplicationContext()),
					REQUEST_NOTIFICATION_RECOMMEND);
			return;
		}

		// Fireworks import: asked once a start until it is imported or never shown again
		if (!fireworksAsked && !isLaunchedToday() && LocaleUtils.isJapanese()
				&& appPrefs.getNewDateCount() > PromoManager.promoThreshold
				&& !new FireworksPreferences(this).isNeverShow()) {
			// Uses REQUEST_DEFAULT_SCHEDULE, so the chain resumes when the fireworks screen
			// returns.
			fireworksAsked = true;
			startActivityForResult(new Intent(this, FireworksActivity.class), REQUEST_DEFAULT_SCHEDULE);
			return;
		}

		// This line is reached only after all recommendation dialogs are skipped or done for this
		// pass.
		UsageTracker.trackUsage(this);

		// インストール当日は訴求通知を予約する
		if (LocaleUtils.isJapanese() && isLaunchedToday()) {
			// Appeal notifications are scheduled only on the install day in Japanese locales; each
			// scheduler keeps its own pref, so repeated launches that day don't duplicate alarms.
			scheduleBirthdayAppeal(notificationPrefUtil);
			scheduleWeatherAppeal(notificationPrefUtil);
			scheduleWidgetAppeal(notificationPrefUtil);
			scheduleKisekaeAppeal(notificationPrefUtil);
		}

		// checkSettingsExpiry marks the photo how-to as shown before returning true, so this
		// screen appears at most once and the resumed pass continues past it.
		if (DeviceQuirks.isDeviceSupported() && checkSettingsExpiry()) {
			Intent intent = WidgetIntents.getHowToIntent(this, 6, 1, 2);
			startActivityForResult(intent, REQUEST_WIDGET_SETUP);
			return;
		}

		// Once 15 or more schedules exist, the deco-photo flag is switched on; after that it is
		// never reset here.
		if (Schedules.countSchedules(this, 15) >= 15
				&& !appPrefs.getDecoPhotoOpenFlag()) {
			appPrefs.setDecoPhotoOpenFlag(true);
		}

		// The update dialog replaces the final hand-off for this pass; its result re-enters the
		// chain, and checkVersionUpdate then returns false because the new code is already stored.
		if (checkVersionUpdate()) {
			recommendShown = true;
			startActivityForResult(IntentFactory.updateDialogIntent(
					getApplicationContext(), this.lastVersionCode),
					REQUEST_UPDATE_DIALOG);
			new PromoManager(this).fetchPromos(this);
		} else {
			// On the pass after the update dialog, recommendShown is true, so promos are not
			// fetched a second time and the display-flag task is skipped.
			if (!recommendShown) {
				new PromoManager(this).fetchPromos(this);
				DisplayFlagInitTask task = new DisplayFlagInitTask(
						getApplicationContext());
				// The display-flag task receives 0 when ExpiryChecker reports expiry, and 1
				// otherwise.
				if (ExpiryChecker.isExpired(getApplicationContext())) {
					task.execute(0);
				} else {
					task.execute(1);
				}
			}

			// These launch extras are copied unchanged to the next screen under the same keys, so
			// the receiver must use the exact same key strings.
			int scheduleIndex = this.getIntent().getIntExtra("intent_extra_schedule_index", -1);
			long scheduleDateUnix = this.getIntent().getLongExtra("intent_extra_shcedule_date_unix", 0);
			boolean appRebootFlag = this.getIntent().getBooleanExtra("appRebootFlag", false);

			// First run ends here: the restore prompt is over and later starts count from today.
			getSettings().markInitialized(getApplicationContext());
			Intent intent;
			// The boot lock is used only when a password is enabled and stored. A launch carrying
			// appRebootFlag goes straight to the main screen.
			if (!getSettings().isUsePassword(this) || getSettings().getPassword(this) == null || appRebootFlag) {
				intent = IntentFactory.mainIntent(this);
			} else {
				intent = IntentFactory.bootLockIntent(this);
			}

			// 通知から起動されたかどうか
			intent.putExtra("Notification", fromNotification);
			intent.putExtra("intent_extra_schedule_index", scheduleIndex);
			intent.putExtra("intent_extra_shcedule_date_unix", scheduleDateUnix);
			if (this.getIntent().hasExtra("activate_type")) {
				intent.putExtra("activate_type", this.getIntent().getIntExtra("activate_type", 0));
			}
			this.startActivity(intent);
			// 画面遷移時にアニメーションさせない
			this.overridePendingTransition(0, 0);
			// Drawables of the boot layout are released before finish(), since this activity is
			// not returned to.
			ViewUtil.recycleViewDrawables(findViewById(R.id.main));
			finish();
		}
	}

	// バックアップダイアログを表示して次の画面へ移動
	void showBackupDialogOrStart() {
		ReminderPreferences pref = new ReminderPreferences(getApplicationContext());
		// New installs get reminder type 10. Existing installs are moved to 10 only if the user
		// never changed the reminder type and it is still 0.
		if (!getSettings().isInitialized(this)) {
			getSettings().setReminderType(this, 10);
		} else {
			if (!pref.isReminderTypeModified()
					&& getSettings().getReminderType() == 0) {
				getSettings().setReminderType(this, 10);
			}
		}

		// Alarms and the calendar database are prepared before any restore decision, because the
		// restore branch reads the database state.
		scheduleAlarms();
		CalendarDatabase.initInstance(getApplicationContext());
		// The restore prompt is offered only before the first run is marked initialized, and only
		// if an external backup can be restored.
		if (!getSettings().isInitialized(this)
				&& CalendarDatabase.canRestoreFromExternalBackup(getApplicationContext())) {
			// VIEW launches skip the prompt and go straight to the chain, which opens the backup
			// dialog with the URI.
			if (fromActionView) {
				startNextScreen();
			} else {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						this);
				dialogBuilder.setMessage(R.string.backup_restore_confirm);
				// Restores the backup, rebuilds the database instance and refreshes stamp settings
				// before continuing.
				dialogBuilder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								CalendarDatabase
										.restoreFromExternalBackup(getApplicationContext());
								CalendarDatabase.initInstance(getApplicationContext());
								Stamp.refreshSettings(BootActivity.this);
								startNextScreen();
							}
						});
				// Declining opens a second confirmation instead of continuing. In it, "yes"
				// continues without restoring and "no" performs the same restore sequence as the
				// first dialog's positive button.
				dialogBuilder.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
										BootActivity.this);
								dialogBuilder
										.setMessage(R.string.backup_restore_confirm2);
								dialogBuilder.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												startNextScreen();
											}
										});
								dialogBuilder.setNegativeButton(R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												CalendarDatabase
														.restoreFromExternalBackup(getApplicationContext());
												CalendarDatabase
														.initInstance(getApplicationContext());
												Stamp.refreshSettings(BootActivity.this);
												startNextScreen();
											}
										});
								dialogBuilder
										.setOnCancelListener(new DialogInterface.OnCancelListener() {
											public void onCancel(
													DialogInterface dialog) {
												finish();
											}
										});
								// A dialog is not shown while the activity is finishing; in that
								// case the chain simply ends.
								if (!isFinishing()) {
									dialogBuilder.show();
								}
							}
						});
				// Cancelling either prompt (for example with back) closes the boot screen without
				// reaching the main screen.
				dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				if (!isFinishing()) {
					dialogBuilder.show();
				}
			}
		} else {
			startNextScreen();
		}
	}

	/**
	 * Registers with GCM off the UI thread and passes the returned registration ID to
	 * GCMBroadcastReceiver. An IOException is logged and the launch continues without a retry.
	 */
	private void startGcmRegistration() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				}
				String registrationId;
				try {
					registrationId = gcm
							.register("YOUR_GCM_SENDER_ID");
					GCMBroadcastReceiver.register(
							getApplicationContext(), registrationId);
				} catch (IOException e) {
					FlurryWrapper.logError("BootActivity", "startGCM", e);
					e.printStackTrace();
				}
				return null;
			}
		};
		asyncTask.execute();
	}

	// お知らせ設定を読み込み、遊び方ファイルの更新を確認する
	private void loadAdsFromServer() {
		// The notices loader is a shared instance configured with the "calendar" file name and the
		// CDN host before each load.
		NoticesLoader noticesLoader = NoticesLoader.getInstance();
		noticesLoader.setFileName("calendar");
		noticesLoader.setHostOverride(Settings2.getCdnUrl());
		noticesLoader.load(getApplicationContext(),
				new NoticesListener() {
					@Override
					public void onSuccess(NoticesResult result) {
						if (result != null) {

							AppPrefs appPrefs = new AppPrefs(
									getApplicationContext());
							try {
								Locale currentLocale = Locale.getDefault();
								String storedLocale = appPrefs.getString("petacal_menu_howto_lang", AppPrefs.nullString);
								int storedVersion = appPrefs.getInt("petacal_menu_xml_version", 0);
								// The server's "howtoversion" entry is cast to String. A wrong
								// type throws and is swallowed by the outer catch, which leaves
								// the how-to files untouched.
								String serverVersion = (String) result
										.getVerInfo().get("howtoversion");
								if (serverVersion != null) {
									int xmlVersion;
									try {
										// A version that can't be parsed counts as 0, so it
										// triggers a download only through the locale branch.
										xmlVersion = Integer
												.valueOf(serverVersion);
									} catch (Exception e) {
										e.printStackTrace();
										xmlVersion = 0;
									}
									// A locale different from the stored how-to language forces a
									// download regardless of version. Otherwise a download happens
									// only when the server version is higher, e.g. stored 3 and
									// server "5" downloads, while stored 5 and server "5" doesn't.
									if (currentLocale != null
											&& !currentLocale.toString()
													.equals(storedLocale)) {
										appPrefs.putInt2(
												"petacal_menu_xml_version",
												xmlVersion);
										Intent it = new Intent(
												BootActivity.this,
												FileDLService.class);
										it.putExtra("type", "howto");
										startService(it);
									} else if (storedVersion < xmlVersion) {
										appPrefs.putInt2(
												"petacal_menu_xml_version",
												xmlVersion);
										Intent it = new Intent(
												BootActivity.this,
												FileDLService.class);
										it.putExtra("type", "howto");
										startService(it);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(int resrc) {
						// While loading, a locale change resets the stored how-to language to
						// AppPrefs.nullString.
						AppPrefs appPrefs = new AppPrefs(
								getApplicationContext());
						Locale currentLocale = Locale.getDefault();
						String storedLocale = appPrefs.getString("petacal_menu_howto_lang", AppPrefs.nullString);
						if (currentLocale != null
								&& !currentLocale.toString().equals(storedLocale)) {
							appPrefs.putString2("petacal_menu_howto_lang", AppPrefs.nullString);
						}
					}

					@Override
					public void onFailure() {		}
				}, true);
	}

	// クライアント設定を読み込む
	private void loadBannerAds() {
		// Triggers a client-config load with the same file name and host as the notices loader;
		// the result is not used here and all callbacks are empty.
		ClientConfigLoader clientConfigLoader = ClientConfigLoader.getInstance();
		clientConfigLoader.setFileName("calendar");
		clientConfigLoader.setHostOverride(Settings2.getCdnUrl());
		clientConfigLoader.load(getApplicationContext(),
				new ClientConfigListener() {
					@Override
					public void onSuccess(ClientConfig resrc) {

					}

					@Override
					public void onStart() {	}

					@Override
					public void onProgress(int resrc) {	}

					@Override
					public void onFailure() { }
				}, true);
	}

	/**
	 * Requests the weather A/B test config at most once per install. The first-request timestamp
	 * is written before the load starts, so a failed or empty load is not requested again from
	 * here.
	 */
	private void requestAbTest() {

		final AppPrefs prefs = new AppPrefs(getApplicationContext());
		long firstAbtestGet = prefs.getLong("PREF_KEY_ABTEST_GET_FLG", 0);
		if(firstAbtestGet != 0) return;
		prefs.putLong2("PREF_KEY_ABTEST_GET_FLG", Calendar.getInstance().getTimeInMillis());

		WeatherAbTestManager manager = WeatherAbTestManager.getInstance();
		manager.load(getApplicationContext(), new WeatherAbTestListener() {

			@Override
			public void onEmpty() {
			}

			@Override
			public void onHttpError(int arg0) {
			}

			@Override
			public void onFailure() {
			}

			@Override
			public void onLoaded(CaseRateConfig caseRateConfig) {
				if (caseRateConfig != null) {
					// pickCase chooses one case from the loaded rates, and the choice is stored
					// for other code to read. A null config leaves PREF_KEY_ABTEST_TYPE unset.
					int caseType = caseRateConfig.pickCase();
					prefs.putInt2("PREF_KEY_ABTEST_TYPE", caseType);
				}
			}

		}, true);
	}

	// Check whether settings are in time limit
	private boolean checkSettingsExpiry() {
		// Returns true once, when the photo how-to time is set (nonzero), has been reached in
		// seconds, and hasn't been shown yet. Marking it shown here makes later calls return
		// false. For example, a show time of 1000 returns false at 999 and true at 1000.
		if (!getSettings().isPhotoHowToWasShown()
				&& getSettings().getPhotoHowToShowTime() != 0
				&& (System.currentTimeMillis() / 1000) >= getSettings().getPhotoHowToShowTime()) {
			getSettings().markPhotoHowToWasShown(this);
			return true;
		}
		return false;
	}

	/**
	 * True if any of the three widget providers has at least one placed instance; the checks stop
	 * at the first provider that does.
	 */
	private boolean hasAnyWidget() {
		return hasCalendarWidget() || hasCalendarWidgetMonth()
				|| hasCalendarWidget4x4();
	}

	/**
	 * Each provider check asks AppWidgetManager for the IDs bound to that provider class; a
	 * non-empty array means a widget is on the home screen.
	 */
	private boolean hasCalendarWidget() {
		ComponentName calendarWidget = new ComponentName(getApplicationContext(), CalendarWidget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		int[] calendarWidgets = appWidgetManager.getAppWidgetIds(calendarWidget);
		return calendarWidgets.length >= 1;
	}

	private boolean hasCalendarWidget4x4() {
		ComponentName calendarWidget4x4 = new ComponentName(getApplicationContext(), CalendarWidget4x4.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		int[] calendarWidget4x4s = appWidgetManager.getAppWidgetIds(calendarWidget4x4);
		return calendarWidget4x4s.length >= 1;
	}

	private boolean hasCalendarWidgetMonth() {
		ComponentName calendarWidgetMonth = new ComponentName(getApplicationContext(), CalendarWidgetMonth.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		int[] calendarWidgetMonths = appWidgetManager
				.getAppWidgetIds(calendarWidgetMonth);
		return calendarWidgetMonths.length >= 1;
	}

	/**
	 * Compares the stored initialization date, in seconds, with the current day.
	 */
	private boolean isLaunchedToday() {

		long retInstallDate = getSettings().getInitializedDate(getApplicationContext());
		// A date of 0 means the first run hasn't been marked initialized yet, so it counts as the
		// install day. This suppresses every day-gated recommendation until markInitialized runs.
		if (retInstallDate == 0) {
			return true;
		}
		long currentTime = System.currentTimeMillis();
		Calendar installedCal = Calendar.getInstance();
		installedCal.setTimeInMillis(retInstallDate * 1000);
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTimeInMillis(currentTime);

		return DateUtil.isSameDay(installedCal, currentCal);
	}

	// アラームが翌朝分としてまだ設定されていない場合のみ登録する
	private void scheduleAlarms() {
		ReminderPreferences mReminderPref = new ReminderPreferences(getApplicationContext());
		// Monitor start time is stored in seconds. A value of 0 falls on the epoch's day, never
		// tomorrow, so both alarms are scheduled.
		Calendar alarmCal = AlarmReceiver.getTomorrowMorning();
		Calendar lastAlarmCal = Calendar.getInstance();
		lastAlarmCal.setTimeInMillis(mReminderPref
				.getMonitorStartTime() * 1000);
		// すでにセットされている場合は、呼ばない
		if (!DateUtil.isSameDay(alarmCal, lastAlarmCal)) {
			AlarmReceiver.scheduleDailyAlarm(getApplicationContext());
			AlarmReceiver.scheduleNextReminder(getApplicationContext());
		}
	}

	/**
	 * Detects that a newer version code is installed than the one stored. It stores the new code,
	 * and on any day other than install day returns true and applies flag migrations keyed on the
	 * previous code.
	 */
	private boolean checkVersionUpdate() {
		boolean result = false;
		final AppPrefs appPrefs = new AppPrefs(getApplicationContext());
		// Read before the overwrite below, so it keeps the previously installed code for the
		// update dialog.
		lastVersionCode = appPrefs.getPetacalRecommendUpdate();
		String pkgName = getPackageName();

		try {
			PackageManager manager = getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(pkgName,
					PackageManager.GET_META_DATA);
			int versionCode = packageInfo.versionCode;

			// The stored code is overwritten even on the install day, so a fresh install never
			// shows the update dialog later for its own version.
			if (appPrefs.getPetacalRecommendUpdate() < versionCode) {
				appPrefs.putInt2("petacal_recommend_update", versionCode);

				if (!isLaunchedToday()) {
					result = true;
					// Each migration applies when the previous code is below its threshold. For
					// example, an upgrade from 78 sets the weather dummy flag and the three editor
					// flags, but not the new-date count, because 78 is not below 61.
					if (lastVersionCode < 61) {
						appPrefs.setNewDateCount(PromoManager.promoThreshold +1);
					}
					if (lastVersionCode < 79) {
						appPrefs.setWeatherDummyFlag(true);
					}
					if (lastVersionCode < 84) {
						appPrefs.putBoolean2("EDITOR_KEY_NAME_COPY_FLG", true);
						appPrefs.putBoolean2("EDITOR_KEY_NAME_FIVE_GUIDE_FLG", true);
						appPrefs.setUseListCalendar(true);
					}
					// Resets the web slide-ad close state on every counted upgrade, whatever the
					// previous version was.
					appPrefs.putBoolean2("cal_slide_ad_close_clicked_web" + PackageNames.webYahooGameKey, false);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Do nothing
		}

		return result;
	}

	// Google Play Servicesが使えるかを確認する
	private boolean checkPlayServices() {
		/* 0 : Play Services 使用可能 */
		/* 1 : SERVICE_MISSING */
		/* 2 : SERVICE_VERSION_UPDATE_REQUIRED */
		/* 3 : SERVICE_DISABLED */
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Play Services に問題がある場合
		if (resultCode != ConnectionResult.SUCCESS) {
			// ユーザーが解決できるエラーの場合
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// A recoverable error shows Play Services' own fix dialog and keeps the activity
				// open. An unrecoverable one logs and finishes the activity; either way GCM is
				// skipped.
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();
			} else {
				Log.i("checkPlayServices",
						"Play\u30b5\u30fc\u30d3\u30b9\u304c\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u306a\u3044\u7aef\u672b\u3067\u3059");
				finish();
			}
			return false;
		}
		return true;
	}

	// ##########
	// # 訴求プッシュ通知
	// ##########

	private void scheduleBirthdayAppeal(NotificationPrefUtil notificationPrefUtil) {
		// The birthday appeal fires once: only while its pref is 0 and birthdays are unused. It is
		// set for 19:00:00 the next day, so a 10:30 launch schedules it for tomorrow at 19:00,
		// with milliseconds left at their current value.
		if (notificationPrefUtil.getLongPref("PREF_KEY_APPEAL_NOTIFICATION_BIRTHDAY_D1") == 0 && !getSettings().isBirthdayUsed()) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 19);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			String title = getApplicationContext().getString(R.string.alarm_d1_notification_title);
			String message = getApplicationContext().getString(R.string.alarm_d1_notification_msg);
			AlarmScheduler alarmScheduler = new AlarmScheduler(getApplicationContext());
			// Each appeal uses its own fixed negative ID pair (-100/-9 through -103/-12), which
			// keeps the four alarms apart from each other.
			alarmScheduler.scheduleAlarmWithTitle(-100, calendar.getTime(), title, message, -9);
			// The fire time in milliseconds is stored, so any nonzero value blocks rescheduling on
			// later launches.
			notificationPrefUtil.setLongPref("PREF_KEY_APPEAL_NOTIFICATION_BIRTHDAY_D1", calendar.getTimeInMillis());
		} else {
			Log.d("BootActivity", "already setAlarmAppealBirthday()");
		}
	}

	private void scheduleWeatherAppeal(NotificationPrefUtil notificationPrefUtil) {
		// Same pattern as the birthday appeal: 3 days ahead at 19:00, only while weather is unused
		// and the pref is still 0.
		if (notificationPrefUtil.getLongPref("PREF_KEY_APPEAL_NOTIFICATION_WEATHER_D3") == 0 && !WeatherSettingActivity.isWeatherUsed(getApplicationContext())) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 3);
			calendar.set(Calendar.HOUR_OF_DAY, 19);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			String title = getApplicationContext().getString(R.string.alarm_d3_notification_title);
			String message = getApplicationContext().getString(R.string.alarm_d3_notification_msg);
			AlarmScheduler alarmScheduler = new AlarmScheduler(getApplicationContext());
			alarmScheduler.scheduleAlarmWithTitle(-101, calendar.getTime(), title, message, -10);
			notificationPrefUtil.setLongPref("PREF_KEY_APPEAL_NOTIFICATION_WEATHER_D3", calendar.getTimeInMillis());
		} else {
			Log.d("BootActivity", "already setAlarmAppealWeather()");
		}
	}

	private void scheduleWidgetAppeal(NotificationPrefUtil notificationPrefUtil) {
		// Same pattern, 5 days ahead, skipped when any of the three widget types is already
		// placed.
		if (notificationPrefUtil.getLongPref("PREF_KEY_APPEAL_NOTIFICATION_WIDGET_D5") == 0 && !hasAnyWidget()) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 5);
			calendar.set(Calendar.HOUR_OF_DAY, 19);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			String title = getApplicationContext().getString(R.string.alarm_d5_notification_title);
			String message = getApplicationContext().getString(R.string.alarm_d5_notification_msg);
			AlarmScheduler alarmScheduler = new AlarmScheduler(getApplicationContext());
			alarmScheduler.scheduleAlarmWithTitle(-102, calendar.getTime(), title, message, -11);
			notificationPrefUtil.setLongPref("PREF_KEY_APPEAL_NOTIFICATION_WIDGET_D5", calendar.getTimeInMillis());
		} else {
			Log.d("BootActivity", "already setAlarmAppealWidget()");
		}
	}

	private void scheduleKisekaeAppeal(NotificationPrefUtil notificationPrefUtil) {
		// Same pattern, 7 days ahead, only while the kisekae feature is unused and its pref is
		// still 0.
		if (notificationPrefUtil.getLongPref("PREF_KEY_APPEAL_NOTIFICATION_KISEKAE_D7") == 0 && !getSettings().isKisekaeUsed()) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 7);
			calendar.set(Calendar.HOUR_OF_DAY, 19);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			String title = getApplicationContext().getString(R.string.alarm_d7_notification_title);
			String message = getApplicationContext().getString(R.string.alarm_d7_notification_msg);
			AlarmScheduler alarmScheduler = new AlarmScheduler(getApplicationContext());
			alarmScheduler.scheduleAlarmWithTitle(-103, calendar.getTime(), title, message, -12);
			notificationPrefUtil.setLongPref("PREF_KEY_APPEAL_NOTIFICATION_KISEKAE_D7", calendar.getTimeInMillis());
		} else {
			Log.d("BootActivity", "already setAlarmAppealKisekae()");
		}
	}
}
