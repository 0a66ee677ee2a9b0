/*
 * Runs the main calendar screen. It builds a stack of calendar page layouts in which only the top
 * page's surface stays resumed, and a background draw thread that onResume starts and onPause
 * stops. Results from the settings, stamp, photo-editing, weather and beginner screens come back
 * through onActivityResult and are applied to calendarView. When no back action is pushed, a back
 * press starts one guide, promo or ad screen with request code 2, and its result decides whether
 * the activity finishes. Several fields are public and static, so other code can read or set them
 * between lifecycle calls.
 */
package com.privinex.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cf.common.android.CpiAdActivity;
import com.cf.common.android.NoticesLoader;
import com.privinex.calendar.ads.AdImageLoadTask;
import com.privinex.calendar.ads.TopAdTask;
import com.privinex.calendar.alarm.AlarmScheduler;
import com.privinex.calendar.alarm.NotificationGideActivity;
import com.privinex.calendar.alarm.NotificationPrefUtil;
import com.privinex.calendar.alarm.StateCheckService;
import com.privinex.calendar.connect.ConnectPrefs;
import com.privinex.calendar.connect.PackageNames;
import com.privinex.calendar.connect.SeleneDialogActivity;
import com.privinex.calendar.dialog.BeginnerDialogActivity;
import com.privinex.calendar.core.CalendarPageView;
import com.privinex.calendar.core.FlurryWrapper;
import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.core.ListCalendarView;
import com.privinex.calendar.core.PartFactory;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.ClosableScheduleIterator;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.images.FoundImage;
import com.privinex.calendar.images.PhotoPopupAdapter;
import com.privinex.calendar.images.PhotoSettingActivity;
import com.privinex.calendar.images.FoundImageCache;
import com.privinex.calendar.images.PopupItem;
import com.privinex.calendar.reminder.ReminderAlarmScheduler;
import com.privinex.calendar.settings.LocaleUtils;
import com.privinex.calendar.settings.SettingsActivity;
import com.privinex.calendar.settings.SettingsPreferences;
import com.privinex.calendar.settings.ThemeSettableActivity;
import com.privinex.calendar.share.ShareFriendsActivity;
import com.privinex.calendar.share.ShareHelper;
import com.privinex.calendar.share.ShareTarget;
import com.privinex.calendar.share.ShareTargetAdapter;
import com.privinex.calendar.stamp.DecoStampDao;
import com.privinex.calendar.stamp.StampHistory;
import com.privinex.calendar.stamp.StampManager;
import com.privinex.calendar.stamp.StampPreferences;
import com.privinex.calendar.googlecal.GoogleImporter;
import com.privinex.calendar.theme.Theme;
import com.privinex.calendar.tracking.ConversionTracker;
import com.privinex.calendar.util.AccessTracker;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.StringUtil;
import com.privinex.calendar.util.ViewUtil;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.weather.WeatherSettingActivity;
import com.privinex.calendar.widget.CalendarWidgetService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The header tinting and theme hooks go through the inherited settings field and the overridden
 * contentViewId, applyTheme and resetTheme methods.
 */
public class MainActivity extends ThemeSettableActivity {


	/**
	 * Set to true at the start of onCreate and back to false in onDestroy.
	 */
	public static boolean running = false;
	private static boolean pending = false;
	/**
	 * A value of -1 means unset; onPause resets it to -1. setActivateType can change it between
	 * launches, and onResume compares it with the launch intent's type. Code here tests the values
	 * 0 and 1.
	 */
	public static int activateType = -1;
	/**
	 * Raised by incrementCounter and reset to 0 in onDestroy; it is static, so it outlives a
	 * single activity instance until that reset.
	 */
	private static int counter = 0;
	/**
	 * onResume consumes this flag: it sets redrawNeeded and clears the flag, so each raise forces
	 * one redraw.
	 */
	public static boolean resumeFlag = false;

	/**
	 * Assigned in onCreate; it is static, so it holds the loader manager of the most recently
	 * created instance.
	 */
	public static LoaderManager loaderManager;

	/**
	 * Assigned in onCreate and used by isPackageInstalled, so that static method needs an instance
	 * to have been created first.
	 */
	public static PackageManager packageManager;

	/**
	 * Assigned after the onCreate try block, so it is set even when page setup failed.
	 */
	public static ProgressBar mainProgressBar;

	private MenuItem todayMenuItem;
	private MenuItem settingsMenuItem;

	private ImageView prevMonthButton;
	private ImageView nextMonthButton;
	private ImageView todayButton;
	private ImageView settingsButton;

	/**
	 * Together with fullscreenState, lets handlePhotoState act only when the external source type
	 * is first turned on or changes.
	 */
	private boolean fullscreenShown;
	private int fullscreenState;
	/**
	 * Alarm offset taken in onCreate; onActivityResult compares it with the new setting and
	 * re-arms all alarms only when it differs.
	 */
	private long lastSettingValue;
	/**
	 * waitForDrawFinish replaces this with a fresh one-count latch before each wait; volatile so
	 * another thread sees the new instance.
	 */
	volatile CountDownLatch drawLatch;
	private ImageButton fullscreenPrevButton;
	private ImageButton fullscreenNextButton;
	/**
	 * Searched in order by findImageIndex; the first matching path wins.
	 */
	List<FoundImage> items;

	/**
	 * Static and registered only while null, so at most one receiver is registered across
	 * instances; onPause unregisters it and clears it.
	 */
	static SeleneResponseReceiver responseReceiver = null;
	IntentFilter filter;

	ImageButton ribbonButton;

	/**
	 * While non-null the screen counts as fullscreen: the options menu and its items do nothing,
	 * and the back key leaves fullscreen.
	 */
	Date fullscreenDate;
	PopupWindow photoPopup;
	private AccessTracker eventLogger;

	private ViewGroup contentView;
	/**
	 * Ordered bottom to top: the last element is the visible page. addPage and removePage change
	 * it only inside synchronized (pages).
	 */
	List<BaseCalendarLayout> pages;
	private SurfaceHolder.Callback pageCallback;
	/**
	 * Set to 1 by onNewIntent; nothing in this class resets it.
	 */
	int newIntentFlag = 0;
	/**
	 * The draw loop's run flag; stopDrawThread clears it before joining the thread.
	 */
	boolean threadRunning;
	StampPreferences stampSettings = null;

	private Thread drawThread;
	/**
	 * Raised by beginDraw and lowered by endDraw, so nested begin/end pairs leave it at its
	 * starting value.
	 */
	volatile int drawDepth = 0;
	/**
	 * Raised by requestRedraw, addPage, removePage, startDrawThread and onResume; the draw loop
	 * reads it.
	 */
	boolean redrawNeeded;
	/**
	 * Bound to the main looper so runnables posted from any thread update views on the UI thread;
	 * cleared in onDestroy.
	 */
	Handler mainHandler = null;

	/**
	 * Both come from the launch intent's extras; when absent they default to 0 and -1.
	 */
	long scheduleDateUnix;
	int scheduleIndex;

	CalendarPageView calendarView;

	private ProgressDialog progressDialog = null;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	boolean pendingFlag = false;

	/**
	 * Ids of the photo popup entries. favoriteOffState (0) replaces favoriteMenuId (3) on the
	 * favorite entry when favorites are off.
	 */
	String selectedPath = "";
	int favoriteIndex = 0;
	int favoriteOffState = 0;
	int deleteMenuId = 1;
	int helpMenuId = 2;
	private int favoriteMenuId = 3;
	
	/**
	 * Read from the launch intent's "Notification" extra; like activate type 1, it selects
	 * list-style behavior in onResume and resetTheme.
	 */
	boolean notificationLaunch = false;
	/**
	 * Captured on the first onResume only, so later resumes treat the launch type as 0.
	 */
	Intent launchIntent = null;
	/**
	 * Set when a back-flow screen returns without result 2 or 3; onDestroy then calls
	 * setShowLock(true).
	 */
	private boolean lockRequested = false;
	AppPrefs prefs = null;
	ConnectPrefs seleneHelper = null;

	private boolean stateChanged = false;

	/**
	 * Inserted into event tags by logScreenEvent while the first-open flag is still set.
	 */
	private final String tagSuffix = "_init";

	/**
	 * Layout resource for this screen, supplied through the base-class hook.
	 */
	@Override
	protected int contentViewId() {
		return R.layout.activity_main;
	}

	/**
	 * Used as a stack: pushBackAction adds at the head, and onBackPressed runs the head without
	 * removing it, so callers must popBackAction themselves.
	 */
	private LinkedList<Runnable> backActions;

	/**
	 * Sets up fonts, ads, intent extras, the database, the photo popup and the first calendar
	 * page. Any RuntimeException or Error during page setup is logged and the activity carries on
	 * with whatever was built.
	 */
	@Override
	public void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		running = true;


		// Done first so a photo setting left on for an unsupported device is cleared before any
		// page reads it.
		resetPhotoSettings();
		Looper mainLooper = Looper.getMainLooper();
		// Must exist before postYearMonth below, which posts through this handler.
		mainHandler = new Handler(mainLooper);

		prefs = new AppPrefs(this);
		seleneHelper = new ConnectPrefs(this);

		loaderManager = getSupportLoaderManager();
		packageManager = getPackageManager();

		AssetManager aManager = getAssets();

		String path;
		// Theme number 8 gets its own header font; every other theme uses the default font file.
		if (Theme.getTheme(settings.getTheme()).themeNumber == 8) {
			path = "font/MiuraLiner.TTF";
		} else {
			path = "font/Baskerville.ttc";
		}

		Typeface tf = Typeface.createFromAsset(aManager, path);

		TextView tv = (TextView) findViewById(R.id.header_year_month_text);
		tv.setTypeface(tf);



		new TopAdTask(this).execute();

		PromoManager.advanceDailyCounter(this);

		// Extra keys must match the sender exactly, including the spelling of the second key.
		scheduleIndex = getIntent().getIntExtra("intent_extra_schedule_index", -1);
		scheduleDateUnix = getIntent().getLongExtra("intent_extra_shcedule_date_unix", 0L);
		// Shows the current year and month in the header before any page is drawn.
		postYearMonth(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH));
		stampSettings = new StampPreferences(this);
		// The database is initialized before the page and schedule listener below can query it.
		CalendarDatabase.initInstance(getApplicationContext());
		photoPopup = createPhotoPopup(true);
		eventLogger = new AccessTracker(this);

		// On failure the catch blocks close the database and clear the schedule cache and
		// listeners, so no listener is left pointing at a half-built activity.
		try {
			backActions = new LinkedList<Runnable>();
			fullscreenShown = false;
			// Baseline for the change check in onActivityResult request 1.
			lastSettingValue = getSettings().getAlarmMilliseconds();
			contentView = (ViewGroup) findViewById(R.id.content_view);
			pages = new ArrayList<BaseCalendarLayout>();

			// One callback instance is shared by the first page and by every page that addPage
			// creates.
			pageCallback = new MainActivity$1(this);

			ViewGroup contentLayout = (ViewGroup) findViewById(R.id.main_content);

			getAbTestCasePrefix();
			// The first page is created here; addPage creates the later ones.
			BaseCalendarLayout initialLayout = new MainActivity$12(this, this);

			pages.add(initialLayout);
			initialLayout.addSurfaceCallback(pageCallback);

			// calendarView may still be null here; both button helpers then behave as in grid
			// mode.
			updateButtons();

			switchCalendarButton = (ImageView) findViewById(R.id.switch_calendar_button);
			// The current mode picks the runnable: MainActivity$27 in grid mode, MainActivity$26
			// otherwise.
			switchCalendarButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (calendarView.isGridMode()) {
						new MainActivity$27(MainActivity.this).run();
					} else {
						new MainActivity$26(MainActivity.this).run();
					}
				}
			});
			// The "new" mark stays visible only while the stored flag is true.
			if (!prefs.getTopToggleCalendarNew()) 
				findViewById(R.id.switch_calendar_new_mark).setVisibility(View.GONE);

			prevMonthButton = (ImageView) findViewById(R.id.header_month_label_prev_toutchspace);
			prevMonthButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPreviousPage();
				}
			});

			nextMonthButton = (ImageView) findViewById(R.id.header_month_label_next_toutchspace);
			nextMonthButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { showNextPage();}
			});

			todayButton = (ImageView) findViewById(R.id.today_button);
			todayButton.setOnClickListener(new MainActivity$51(this));

			settingsButton = (ImageView) findViewById(R.id.settings_button);
			settingsButton.setOnClickListener(new MainActivity$53(this));

			// Tints all five header images with the theme color; resetTheme repeats this for the
			// same five.
			settings.applyHeaderImageColor(switchCalendarButton);
			settings.applyHeaderImageColor(prevMonthButton);
			settings.applyHeaderImageColor(nextMonthButton);
			settings.applyHeaderImageColor(todayButton);
			settings.applyHeaderImageColor(settingsButton);

			// The initial page fills the main content frame.
			contentLayout.addView(initialLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			// Registered on the static Schedules; onDestroy and the failure path clear all
			// listeners.
			Schedules.addScheduleListener(new MainActivity$54(this));

			// Applies the external photo source setting once at startup; onActivityResult request
			// 1 applies it again.
			handlePhotoState(getSettings());
		} catch (RuntimeException e) {
			// Same cleanup as onDestroy, so a failed start leaves no open database or stale
			// listeners.
			CalendarDatabase.closeInstance();
			Schedules.clearCache();
			Schedules.clearListeners();
			FlurryWrapper.logError("MainActivity", "onCreate", e);
			e.printStackTrace();
		} catch (Error error) {
			CalendarDatabase.closeInstance();
			Schedules.clearCache();
			Schedules.clearListeners();
			FlurryWrapper.logError("MainActivity", "onCreate", error);
			error.printStackTrace();
		}
		// Looked up outside the try, so it is assigned even after a setup failure.
		mainProgressBar = (ProgressBar) findViewById(R.id.main_progresbar);

	}

	/**
	 * Re-tints the header after a theme change and, for a list or notification launch, runs the
	 * top ad task again.
	 */
	@Override
	public void resetTheme() {
		super.resetTheme();
		settings.applyHeaderImageColor(switchCalendarButton);
		settings.applyHeaderImageColor(prevMonthButton);
		settings.applyHeaderImageColor(nextMonthButton);
		settings.applyHeaderImageColor(todayButton);
		settings.applyHeaderImageColor(settingsButton);

		if (activateType == 1 || notificationLaunch) {
			new TopAdTask(this).execute();
		}
	}

	/**
	 * On devices DeviceQuirks rejects, turns the photo setting off so no photo feature starts on
	 * them.
	 */
	private void resetPhotoSettings() {
		if (!DeviceQuirks.isDeviceSupported()) {
			if (PhotoSettingActivity.isPhotoSettingOn(getApplicationContext())) {
				PhotoSettingActivity.setPhotoSettingOn(getApplicationContext(), false);
			}
		}
	}

	/**
	 * reuse true posts MainActivity$5 with the calendar and interactive flag; false posts
	 * MainActivity$6 and ignores both. Both run on the UI thread. The fullscreen close button and
	 * back key pass (null, false, false).
	 */
	protected void updateCalendarView(final Calendar c, final boolean reuse, final boolean interactive) {
		if (reuse) {
			runOnUiThread(new MainActivity$5(this, c, interactive));
		} else {
			runOnUiThread(new MainActivity$6(this));
		}
	}  

	/**
	 * Switches between the photo fullscreen board and the normal calendar. The true branch hides
	 * the header, content and menu items and wires the board's buttons; false restores them.
	 */
	void setFullscreen(boolean b) {
		ListCalendarView.clearPhotoCaches();
		// Once a first-use date is stored (non-zero), the matching "new" label is hidden.
		if (prefs.getNewPhotoDate() != 0) {
			ImageView imgLabel = (ImageView) findViewById(R.id.photo_new_label);
			imgLabel.setVisibility(View.GONE);
		}

		if (prefs.getNewDecopicDate() != 0) {
			ImageView imgLabel = (ImageView) findViewById(R.id.decopic_new_label);
			imgLabel.setVisibility(View.GONE);
		}

		if (b) {

			// The three menu items are assigned together in onCreateOptionsMenu, so a null
			// calendarMenuItem means the menu has not been built yet.
			if (calendarMenuItem != null) {
				calendarMenuItem.setVisible(false);
				todayMenuItem.setVisible(false);
				settingsMenuItem.setVisible(false);
			}

			final ViewGroup header = (ViewGroup) findViewById(R.id.header);
			header.setVisibility(View.GONE);
			final ViewGroup contentView = (ViewGroup) findViewById(R.id.main_content);
			contentView.setVisibility(View.GONE);
			final ViewGroup fullscreenParent = (ViewGroup) findViewById(R.id.fullscreen_parent);
			fullscreenParent.setVisibility(View.VISIBLE);

			fullscreenPrevButton = (ImageButton) findViewById(R.id.fs_before_img);
			fullscreenPrevButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Moves one page back; updateFullscreenArrows hides this button on the first
					// page.
					ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
					pager.setCurrentItem(pager.getCurrentItem() - 1);
				}
			});

			fullscreenNextButton = (ImageButton) findViewById(R.id.fs_next_img);
			fullscreenNextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
			});

			// The favorite handler gets the button so it can change its own image.
			final ImageButton favButton = (ImageButton) findViewById(R.id.fs_fav);

			favButton.setOnClickListener(new MainActivity$9(this, favButton));

			// Closes fullscreen the same way the back key does.
			final ImageButton fullscreenCloseButton = (ImageButton) findViewById(R.id.fs_back);
			fullscreenCloseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateCalendarView(null, false, false);
				}
			});

			// Header and footer bars share one themed drawable.
			LinearLayout headerView = (LinearLayout) findViewById(R.id.fs_header);
			LinearLayout footerView = (LinearLayout) findViewById(R.id.fs_footer);
			BitmapDrawable drawable = ((BitmapDrawable)getResources().
					getDrawable(Theme.getTheme(getSettings().getTheme()).photoImage));
			// Repeats the photo board's header image vertically so it fills both the header and footer bars.
			drawable.setTileModeY(Shader.TileMode.REPEAT);
			headerView.setBackgroundDrawable(drawable);
			footerView.setBackgroundDrawable(drawable);

		} else {


			// Restores the menu items hidden when fullscreen opened.
			if (calendarMenuItem != null) {
				calendarMenuItem.setVisible(true);
				todayMenuItem.setVisible(true);
				settingsMenuItem.setVisible(true);
			}

			final ViewGroup header = (ViewGroup) findViewById(R.id.header);
			header.setVisibility(View.VISIBLE);
			final ViewGroup contentView = (ViewGroup) findViewById(R.id.main_content);
			contentView.setVisibility(View.VISIBLE);
			final ViewGroup fullscreenParent = (ViewGroup) findViewById(R.id.fullscreen_parent);
			fullscreenParent.setVisibility(View.GONE);
		}
	}







	/**
	 * Only raises newIntentFlag; setIntent is not called, so getIntent keeps returning the first
	 * launch intent.
	 */
	@Override
	public void onNewIntent(Intent arg0) {
		super.onNewIntent(arg0);
		newIntentFlag = 1;

	}

	/**
	 * Reopens the database, resumes the pages and draw thread, reapplies the header images and
	 * launch mode, and registers the response receiver. Steps run in the reverse of onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Tracking session start; onStart opens the other analytics session.
		ConversionTracker.sendStartSession(this);

		stateChanged = false;

		// Reinitialized because the database may have been closed after an onCreate failure.
		CalendarDatabase.initInstance(getApplicationContext());

		// Surfaces are resumed before the draw thread starts, so its first pass has live pages to
		// draw.
		resumeCalendarPages();
		startDrawThread();

		// Restores the header images that onStop cleared to 0.
		ViewUtil.setImageViewResource(this, R.id.today_button, R.drawable.header_today_button);
		ViewUtil.setImageViewResource(this, R.id.settings_button, R.drawable.header_settings_button);

		loadAds();
		int type; 
		// Launch extras are read only on the first resume; later resumes use type 0.
		if (launchIntent == null) {
			launchIntent = getIntent();
			type = launchIntent.getIntExtra("activate_type", 0);
			notificationLaunch = launchIntent.getBooleanExtra("Notification", false);

		} else {
			type = 0;
		}
		// A pending activateType that differs from the launch type wins unless it equals the
		// initial calendar setting. Example: launched with type 0, activateType 1, setting 0: type
		// becomes 1, and with calendarView present the mode is toggled and reapplied.
		if (type != activateType && activateType >= 0) {
			if (getSettings().getInitialCalendarType() != activateType) {
				type = activateType;
				if ((type == 1 || notificationLaunch) && calendarView != null) {

					refreshCalendarMode();
					calendarView.setDisplayMode(getSettings());
				}
			}
		}


		// List launches and notification launches show the grid icon; otherwise the icon follows
		// the current mode.
		if (type == 1 || notificationLaunch) {
			Theme theme = Theme.getTheme(getSettings().getTheme());
			ViewUtil.setImageResourceAndRefresh(switchCalendarButton, theme.headerGridButton);

			if (calendarView != null)
				calendarView.setDisplayMode(getSettings());
		} else {
			updateSwitchButtonFromSettings();
		}

		updateButtons();

		// The settings "new" label stays visible until every setting has been configured.
		if (!SettingsPreferences.isAllConfigured(this)) {
			View view = findViewById(R.id.settings_button_new_label);
			if (view != null)
				view.setVisibility(View.VISIBLE);
		} else {
			View view = findViewById(R.id.settings_button_new_label);
			if (view != null)
				view.setVisibility(View.GONE);
		}
		if (resumeFlag) {
			redrawNeeded = true;
			resumeFlag = false;
		}
		// Cancels the reminder alarm while the screen is open; onDestroy schedules the main one
		// again.
		ReminderAlarmScheduler.cancelAlarm(this);

		// Registered only on API levels above 9, and only if no receiver is already held.
		if (responseReceiver == null && Build.VERSION.SDK_INT > 9) {
			responseReceiver = new SeleneResponseReceiver();
			filter = new IntentFilter();
			filter.addAction("action_put_selene_response");
			registerReceiver(responseReceiver, filter);
		}
	}

	/**
	 * Recomputes both header promotions and clears the list view caches, so call it after any mode
	 * change.
	 */
	final void updateButtons() {
		updateRecommendButton();
		updateBeginnerButton();
		ListCalendarView.clearCaches();
	}

	/**
	 * The weather recommendation shows only in list mode under a default locale equal to ja_JP or
	 * ja, and only while shouldShowRecommend holds. Otherwise both views are hidden.
	 */
	private void updateRecommendButton() {
		final View button = findViewById(R.id.header_recommend_button);
		View titleView = findViewById(R.id.header_list_label);

		if (button != null) {
			// A null calendarView counts as grid mode, so nothing is shown.
			boolean isListMode = calendarView == null ? false : !calendarView.isGridMode();

			// Locale.equals is exact, so a ja_JP locale with a variant matches neither constant.
			if (isListMode
					&& (Locale.JAPAN.equals(Locale.getDefault())
							|| Locale.JAPANESE.equals(Locale.getDefault()))) {
				if (shouldShowRecommend(button, titleView)) {
					showRecommendButton(button, titleView);

					AnimationDrawable animeIcon =
							(AnimationDrawable) findViewById(R.id.header_recommend_button_effect)
							.getBackground();

					animeIcon.start();

				} else {
					button.setVisibility(View.GONE);
					titleView.setVisibility(View.GONE);
				}
			} else {
				button.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
			}
		}
	}

/**
 * The beginner button shows only in grid mode under a Japanese default locale, and only while the
 * stored copy flag is false.
 */
private void updateBeginnerButton() {
	ImageView button = (ImageView) findViewById(R.id.header_beginner_recommend_button);
	RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.header_beginner_label);

	// Unlike the recommend check, a null calendarView counts as grid mode here, so the button can
	// show before the view exists.
	boolean isGridMode = calendarView == null ? true : calendarView.isGridMode();
	if (isGridMode
			&& (Locale.JAPAN.equals(Locale.getDefault())
					|| Locale.JAPANESE.equals(Locale.getDefault()))) {
		// AppPrefs.sharedFlag is the default when the key is missing.
		if (prefs.getBoolean("EDITOR_KEY_NAME_COPY_FLG", AppPrefs.sharedFlag))
		{
			button.setVisibility(View.GONE);
			rLayout.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			rLayout.setVisibility(View.VISIBLE);
			setupBeginnerButton();
		}
	} else {
		button.setVisibility(View.GONE);
		rLayout.setVisibility(View.GONE);
	}

}

	/**
	 * True only when the weather recommendation was never marked, no weather area code is enabled,
	 * and weather has not been used.
	 */
	private boolean shouldShowRecommend(View button, View titleView) {
		return !prefs.getWeatherRecommend(false)
				&& TextUtils.isEmpty(WeatherManager.getEnabledSetting(this, "code"))
				&& !WeatherSettingActivity.isWeatherUsed(getApplicationContext());
	}

	/**
	 * Asks the static packageManager, so it needs onCreate to have run; an unknown name gives
	 * false.
	 */
	public static boolean isPackageInstalled(String packagename) {
		try {
			packageManager.getApplicationInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The old listener is removed before the shared recommendClickListener is set. The ribbon ad
	 * is hidden so the two never show together.
	 */
	private void showRecommendButton(final View button, View titleView) {
		button.setOnClickListener(null);
		button.setOnClickListener(recommendClickListener);
		button.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		button.invalidate();
		findViewById(R.id.header_ribbon_ad_layout).setVisibility(View.GONE);			
	}

	/**
	 * No menu while fullscreen. The first item's title names the mode a tap switches to.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (fullscreenDate != null) {
			return false;
		}

		if (!super.onCreateOptionsMenu(menu)) {
			return false;
		}

		// A NullPointerException while inflating or wiring items gives no menu rather than a
		// crash.
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_main, menu);

			calendarMenuItem = menu.findItem(R.id.context_menu_calendar);
			calendarMenuItem.
			setTitle(calendarView != null && !calendarView.isGridMode() ? R.string.context_menu_grid_calendar : R.string.context_menu_list_calendar);
			// Each item handler returns false in fullscreen so the tap does nothing.
			calendarMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (fullscreenDate != null) {
						return false;
					}

					refreshCalendarMode();
					return true;
				}
			});

			todayMenuItem = menu.findItem(R.id.context_menu_today);
			todayMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (fullscreenDate != null) {
						return false;
					}

					setCalendarToToday();
					return true;
				}
			});

			settingsMenuItem = menu.findItem(R.id.context_menu_settings);

			settingsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					if (fullscreenDate != null) {
						return false;
					}

					openSettings();
					return true;
				}
			});
		} catch (NullPointerException e) {
			return false;
		}

		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}





	/**
	 * Opens the FlurryWrapper session that onPause ends.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryWrapper.startSession(this);
	}

	/**
	 * Stops drawing, pauses surfaces and unregisters the receiver, then asks the widget and state
	 * services to refresh.
	 */
	@Override
	protected void onPause() {
		// The draw thread is joined before the surfaces pause, so no draw pass runs on a paused
		// surface.
		stopDrawThread();
		pauseCalendarPages();
		super.onPause();

		FlurryWrapper.endSession(this);

		if (responseReceiver != null) {
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
		}

		// The widget service is started three times with types 0, 1 and 2, one request per widget
		// kind.
		Intent calIntent = new Intent();
		calIntent.setClass(this, CalendarWidgetService.class);
		calIntent.putExtra("widget_service_type", 0);
		startService(calIntent);

		Intent todayIntent = new Intent();
		todayIntent.setClass(this, CalendarWidgetService.class);
		todayIntent.putExtra("widget_service_type", 1);
		startService(todayIntent);

		Intent quickIntent = new Intent();
		quickIntent.setClass(this, CalendarWidgetService.class);
		quickIntent.putExtra("widget_service_type", 2);
		startService(quickIntent);

		// Clears any pending launch type so it applies to one resume only.
		activateType = -1;

		// The state check service is rescheduled when enabled and stopped otherwise.
		NotificationPrefUtil prefUtil = new NotificationPrefUtil(this);
		if (prefUtil.isServiceEnabled()) {
			Intent intent = new Intent(getApplicationContext(), StateCheckService.class);
			intent.setAction("action_set_schedule");
			startService(intent);
		} else {
			stopService(new Intent(getApplicationContext(), StateCheckService.class));
		}

	}

	/**
	 * Releases the header images, backs up the database to external storage and maybe schedules
	 * the weekend alarm.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(switchCalendarButton != null) {
			ViewUtil.setImageResourceAndRefresh(switchCalendarButton, 0);
		}

		ViewUtil.setImageViewResource(this, R.id.today_button, 0);
		ViewUtil.setImageViewResource(this, R.id.settings_button, 0);

		CalendarDatabase.backupToExternal(getApplicationContext());
		scheduleWeekendAd();

	}

	/**
	 * Schedules a weekend sub-alarm for the coming Sunday at 18:00 under a Japanese locale, on
	 * Jelly Bean or later, while the stored count is below 2 and the tier is 0.
	 */
	private void scheduleWeekendAd() {
		if (PackageNames.getDecopicVersionTier(this) > 0) {
			return;
		}

		int alarmCount = prefs.getInt("PREF_KEY_DECOPIC_WEEKEND_AD_COUNT", 0);
		Log.d("petacal", "alarmCount："+alarmCount);
		if (LocaleUtils.isJapanese() 
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& alarmCount < 2) {
			Calendar date = Calendar.getInstance();
			// DAY_OF_WEEK runs Sunday=1 to Saturday=7, so 8 - day moves to the next Sunday:
			// Wednesday (4) adds 4, Saturday (7) adds 1, Sunday (1) adds 7.
			date.add(Calendar.DATE, 7-date.get(Calendar.DAY_OF_WEEK)+1);

			// Only the hour is set; minutes and seconds keep the current values.
			date.set(Calendar.HOUR_OF_DAY, 18);

			long targetUnix = prefs.getLong("PREF_KEY_DECOPIC_WEEKEND_AD_TIME", 0L);
			// Despite its name, now is the target Sunday in seconds, compared with the stored time
			// in the same unit.
			long now = date.getTimeInMillis()/1000;

			// Skips only when the stored time lies strictly between now and now + 86400; any other
			// stored value, including 0, schedules again.
			if (targetUnix - 24*60*60 >= now || targetUnix <= now) {
				ReminderAlarmScheduler.scheduleSubAlarm(this, date);
			}            
		}
	}

	/**
	 * Stops the draw thread, frees view drawables, drops references, closes the database and
	 * static caches, and schedules the main reminder a week out at 20:00.
	 */
	@Override
	protected void onDestroy() {

		// Stopped first so the draw loop never touches views torn down below.
		stopDrawThread();

		final ViewGroup root = (ViewGroup) findViewById(R.id.content_view);
		root.removeCallbacks(null);


		// Drawables are recycled while the views are still attached, then the views are removed.
		ViewUtil.recycleViewDrawables(findViewById(R.id.content_view));
		root.removeAllViews();
		root.removeAllViewsInLayout();

		// References are dropped so the destroyed instance's views and pages can be collected.
		this.pages = null;
		this.calendarView = null;
		this.contentView = null;
		this.pageCallback = null;
		this.drawLatch = null;
		this.switchCalendarButton = null;
		this.calendarMenuItem = null;

		this.backActions = null;
		if (photoPopup != null) {
			photoPopup.dismiss();
			photoPopup = null;
		}

		// Static state is cleared because a new instance would otherwise see this instance's
		// schedules and stamp history.
		CalendarDatabase.closeInstance();
		Schedules.clearCache();
		Schedules.clearListeners();
		StampHistory.resetInstance();
		running = false;
		counter = 0;
		mainHandler = null;

		if (lockRequested) {
			setShowLock(true);
		}

		// Seven days from now at 20:00; seconds and milliseconds keep the current values.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 7);
		calendar.set(Calendar.HOUR_OF_DAY, 20);
		calendar.set(Calendar.MINUTE, 0);            
		ReminderAlarmScheduler.scheduleMainAlarm(this, calendar);

		super.onDestroy();
	}

	/**
	 * Not synchronized; onDestroy resets the count to 0.
	 */
	public static void incrementCounter() {
		counter += 1;
	}

	/**
	 * Runs the newest pushed back action, else starts the first screen that qualifies, all with
	 * request code 2. Checks with side effects run only when reached: each && stops early, so the
	 * share and connect counters advance only when the earlier conditions hold.
	 */
	@Override
	public void onBackPressed() {
		if (backActions.isEmpty()) {
			// First guard: the widget guide, shown at most once and only when the new-date count
			// is exactly 1.
			if (showWidgetGuideIfNeeded()) {
				Intent intent = IntentFactory.widgetSettingIntent(this);
				startActivityForResult(intent, 2);
				String tag = "widget_guide";
				logScreenEvent(tag, "", null, 4);
			}
			else if (showNotificationGuideIfNeeded()) {
				Intent intent = new Intent(this, NotificationGideActivity.class);
				startActivityForResult(intent, 2);
			} 
			else if (stampSettings.getHistoryMax() < 45 
					&& (PromoManager.promoThreshold < prefs.getNewDateCount()) 
					&& showShareFriendsIfDue()) {
				// Reached only when the history maximum is below 45, the new-date count exceeds
				// PromoManager.promoThreshold, and showShareFriendsIfDue says today is a promotion
				// day.
				Intent intent = new Intent(this, ShareFriendsActivity.class);
				startActivityForResult(intent, 2);
			} 
			else if ( PromoManager.promoThreshold < prefs.getNewDateCount() 
					&&! PackageNames.isSeleneInstalled(this)
					&& showSeleneIfDue()) {
				// Reached only when the connect package is not installed and showSeleneIfDue says
				// today is a promotion day.
				Intent intent = new Intent(this, SeleneDialogActivity.class);
				startActivityForResult(intent, 2);
			} else {
				// Fallback: the ad screen, fed the service name, host, app id and no XML update.
				Intent intent = new Intent();
				intent.setClass(this, CpiAdActivity.class);
				intent.putExtra("servicename", "calendar");
				intent.putExtra("hostname", Settings2.getCdnUrl());
				intent.putExtra("appid", FlurryWrapper.apiKey);
				intent.putExtra("xmlupdate", false);
				startActivityForResult(intent, 2);
			}
		} else {
			// The head action runs but stays on the stack; the action must call popBackAction to
			// remove itself.
			backActions.get(0).run();
		}
	}

	/**
	 * Request codes: 1 is settings, 2 a back-flow screen, 3 the stamp screen, 5 the photo editor,
	 * 7 weather settings and 9 the beginner dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				reloadSettings();

				if (calendarView != null) {
					calendarView.updateDisplay(getSettings());
				}

				// Alarms are re-armed only if the alarm offset changed.
				if (lastSettingValue != this.getSettings().getAlarmMilliseconds()) {
					lastSettingValue = this.getSettings().getAlarmMilliseconds();
					resetAlarms();
				}


				ListCalendarView.updateWeather(this, false);
				handlePhotoState(getSettings()); 
			}
		} else if (requestCode == 3) {
			// The first return stores the download time; later returns keep it.
			if (stampSettings.getDownloadFlag() == 0) {
				Calendar newCal = Calendar.getInstance();
				newCal.setTimeInMillis(System.currentTimeMillis());
				stampSettings.setDownloadFlag(newCal.getTimeInMillis());
			}
			// Both stamp flags are cleared before the days are refreshed.
			StampManager.setDownloading(false);
			StampManager.setHasNewStamp(false);

			try {
				this.calendarView.refreshDays();
			} catch (NullPointerException exception) {
			}
		} else if (requestCode == 2) {
			// Any result other than 2 or 3, including RESULT_OK and RESULT_CANCELED, finishes the
			// activity and sets lockRequested for onDestroy.
			if (resultCode != 2 && resultCode != 3) {
				lockRequested = true;
				this.finish();
			}
		} else if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				// After a successful edit the fullscreen board reloads at the same date.
				if (fullscreenDate != null) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(fullscreenDate);
					updateCalendarView(calendar, true, true);
				}
			}

			// A result of -2 shows the failure toast.
			if (resultCode == -2) {
				Toast.makeText(this, getString(R.string.photo_decopic_NG), Toast.LENGTH_LONG).show();
			}

		} else if (requestCode == 7) {
			// A successful weather setup in grid mode jumps to today and switches to list mode;
			// result 3 shows the weather dialog.
			if (resultCode == RESULT_OK) {
				if (calendarView.isGridMode() && !isFinishing()) {

					setCalendarToToday();

					refreshCalendarMode();
				}
			} else if (resultCode == 3) {
				showWeatherDialog();
			}
		} else if (requestCode == 9) {
			if (resultCode == RESULT_OK) {
				// A successful beginner dialog hides its header label.
				findViewById(R.id.header_beginner_label).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Toggles grid/list, updates the switch icon and menu title, shows the month arrows only in
	 * grid mode, and posts a cache clear to the main thread.
	 */
	final void refreshCalendarMode() {
		calendarView.toggleViewMode();
		updateSwitchButtonFromSettings();


		if (calendarView.isGridMode()) {
			if (calendarMenuItem != null) {
				calendarMenuItem.setTitle(R.string.context_menu_list_calendar);
			}

			nextMonthButton.setVisibility(View.VISIBLE);
			prevMonthButton.setVisibility(View.VISIBLE);

			mainHandler.post(new Runnable() {
				public void run() {
					ListCalendarView.clearCaches();
				}
			});
		} else {
			if (calendarMenuItem != null) {
				calendarMenuItem.setTitle(R.string.context_menu_grid_calendar);
			}
			// The first switch to list mode stores the flag, jumps to today, logs it and ends the
			// first-open logging phase.
			if (!prefs.getUseListCalendar()) {
				prefs.setUseListCalendar(true);
				setCalendarToToday();
				logScreenEvent("calendar_top","tap_list", null,6);
				markCalendarInitDone();

			}

			nextMonthButton.setVisibility(View.INVISIBLE);
			prevMonthButton.setVisibility(View.INVISIBLE);

			// The list flag is stored on every switch into list mode.
			prefs.putBoolean2("EDITOR_KEY_NAME_LIST_DAMMY_FLG", true);
			mainHandler.post(new Runnable() {
				public void run() {
					ListCalendarView.clearCaches();
				}
			});
		}
	}











	final void setCalendarToToday() {
		calendarView.setDate(Calendar.getInstance());
	}

	final void showPreviousPage() {
		calendarView.moveBack();
	}

	final void showNextPage() {
		calendarView.moveForward();
	}

	/**
	 * Passes the current mode as 0 for grid or 1 for list, under request code 1.
	 */
	final void openSettings() {
		Intent settingsIntent = new Intent(this,SettingsActivity.class);
		if (calendarView.isGridMode()) {
			settingsIntent.putExtra("current_calendar_type", 0);
		} else {
			settingsIntent.putExtra("current_calendar_type", 1);

		}
		startActivityForResult(settingsIntent, 1);
	}

	/**
	 * Non-positive ids have no alarm. The long id is cast to int, as setScheduleAlarm does, so
	 * both use the same key.
	 */
	void cancelScheduleAlarm(EventRecord event) {
		if (event.getEventId() > 0) {
			AlarmScheduler scheduler = new AlarmScheduler(this);
			scheduler.cancelAlarm((int)event.getEventId());
		}
	}

	/**
	 * Arms a reminder for an event with a positive id and its reminder flag set, unless the alarm
	 * offset setting is negative.
	 */
	void setScheduleAlarm(EventRecord event) {
		if (event.getEventId() > 0 && event.isReminder()) {
			if (getSettings().getAlarmMilliseconds() < 0) return;

			// Alarm time is start minus offset: start 10:05 with 900000 ms gives 9:50, and the
			// text reads "10:05 " plus the title.
			Date alarmDate = new Date(event.getStartCalendar().
					getTimeInMillis() - getSettings().getAlarmMilliseconds());
			// Alarms whose time has passed are not set.
			if (alarmDate.after(new Date())) {
				AlarmScheduler scheduler = new AlarmScheduler(this);
				String briefText = String.format("%d:%02d %s", 
						event.getStartCalendar().get(Calendar.HOUR_OF_DAY), 
						event.getStartCalendar().get(Calendar.MINUTE), 
						event.getTitle());
				scheduler.scheduleAlarm((int)event.getEventId(), alarmDate, briefText, -1);
			}
		}
	}

	/**
	 * Walks every alarm schedule and arms each. A null iterator means nothing to do.
	 */
	private void resetAlarms() {
		ClosableScheduleIterator alarmSchedules = Schedules.findAlarmSchedules(this);
		if (alarmSchedules != null) {
			try {
				while(alarmSchedules.hasNext()) {
					EventRecord event = alarmSchedules.next();
					setScheduleAlarm(event);
				}
			} finally {
				// Close runs in finally, so the cursor is released even if arming an event throws.
				try {
					alarmSchedules.close();
				} catch (IOException e) {
					FlurryWrapper.logError("MainActivity", "resetAlarms", e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Iterates a copy so pages added or removed during the calls cannot disturb the loop.
	 */
	private void pauseCalendarPages() {
		BaseCalendarLayout[] calendarPages =
				pages.toArray(new BaseCalendarLayout[0]);
		for (BaseCalendarLayout page : calendarPages) {
			page.pauseSurface();
		}
	}

	final void resumeCalendarPages() {
		BaseCalendarLayout[] calendarPages =
				pages.toArray(new BaseCalendarLayout[0]);
		for (BaseCalendarLayout page : calendarPages) {
			page.resumeSurface();
		}
	}

	/**
	 * Type 0 resets the tracking state. Any other type acts only when first seen or changed: 1
	 * triggers a Google import, so 1 then 1 imports once, and 1 then 2 imports nothing but records
	 * 2.
	 */
	private void handlePhotoState(Settings2 settings) {
		if (settings.getExternalSourceType() == 0) {
			fullscreenShown = false;
			fullscreenState = 0;
		} else if (!fullscreenShown 
				|| fullscreenState != settings.getExternalSourceType()) {

			if (settings.getExternalSourceType() == 1) {
				GoogleImporter.importFromGoogle(this);
			}

			fullscreenShown = true;
			fullscreenState = settings.getExternalSourceType();
		}
	}

	/**
	 * Loads the "calendar" notices from the CDN host and hands the result to MainActivity$28.
	 */
	private void loadAds() {
		NoticesLoader loader = NoticesLoader.getInstance();
		loader.setFileName("calendar");
		loader.setHostOverride(Settings2.getCdnUrl());
		loader.load(getApplicationContext(), new MainActivity$28(this), false);
	}

	/**
	 * With 5 images, position 4 hides next and position 0 hides previous; a single image hides
	 * both.
	 */
	void updateFullscreenArrows(int position) {
		fullscreenPrevButton.setVisibility(View.VISIBLE);
		fullscreenNextButton.setVisibility(View.VISIBLE);
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		if (pager.getAdapter().getCount() == position + 1) {
			fullscreenNextButton.setVisibility(View.GONE);
		}
		if (position == 0) {
			fullscreenPrevButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the index of the first image whose path equals the given one, or -1 for an empty
	 * path or no match.
	 */
	int findImageIndex(String path) {
		boolean found = false;
		if (StringUtil.isNotEmpty(path)) {
			int index = 0;
			for (FoundImage image : items) {
				if (path.equals(image.getPath())) {
					found = true;
					break;
				}
				index++;
			}
			if (found) {
				return index;
			}
		}
		return -1;
	}




	/**
	 * In fullscreen the back key closes it and returns false without calling super; other keys get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && fullscreenDate != null) {
			updateCalendarView(null, false, false);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * The value applies on the next onResume, then onPause clears it.
	 */
	public static void setActivateType(int type) {
		activateType = type;
	}

	/**
	 * Only imgno 0 is handled. The first-delete notice shows and its time is recorded only once.
	 * The notices go through mainHandler.
	 */
	protected void handleStampButton(int imgno) {
		if (imgno == 0) {
			// With no stamps MainActivity$29 is posted; while a download runs the tap is ignored.
			if (StampManager.getStampCount() == 0) {
				mainHandler.post(new MainActivity$29(this));
			} else if (!StampManager.getDownloading()) {
				FlurryWrapper.logEvent("EVENT_STAMP_DOWNLOAD_MINUS_BUTTON_TAP");
				if (stampSettings.getDeleteFlag() == 0) {
					mainHandler.post(new MainActivity$30(this));
					Calendar newCal = Calendar.getInstance();
					newCal.setTimeInMillis(System.currentTimeMillis());
					stampSettings.setDeleteFlag(newCal.getTimeInMillis());
				}
			}
		}
	}

	/**
	 * The stamp is drawn from DecoStampDao. OK runs MainActivity$31 and then records the delete
	 * time and flags; No only closes. The dialog cannot be cancelled and is not shown while
	 * finishing.
	 */
	final void showStampDeleteDialog(final int selectedStamp) {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_stamp_delete);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView dialogMsg = (TextView) dialog.findViewById(R.id.dialog_message);
		dialogMsg.setText(getString(R.string.stamp_download_confirm_delete));

		ImageView stampImage = (ImageView) dialog.findViewById(R.id.stamp_delete_dialog_img);

		Drawable pngDraw = DecoStampDao.loadStampDrawable(this, selectedStamp, false);
		stampImage.setImageDrawable(pngDraw);

		TextView right_word = (TextView) dialog.findViewById(R.id.dialog_right_word);
		right_word.setText(android.R.string.no);
		TextView left_word = (TextView) dialog.findViewById(R.id.dialog_left_word);
		left_word.setText(android.R.string.ok);

		ImageView leftView = (ImageView) dialog.findViewById(R.id.dialog_left);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete handler runs first; the flags below are set after it returns.
				new MainActivity$31(MainActivity.this, selectedStamp, dialog).onClick(v);

				Calendar newCal = Calendar.getInstance();
				newCal.setTimeInMillis(System.currentTimeMillis());
				stampSettings.setDeleteFlag(newCal.getTimeInMillis());

				StampManager.setHasNewStamp(true);
				StampManager.setDownloading(false);
				dialog.dismiss();
			}
		});

		ImageView rightView = (ImageView) dialog.findViewById(R.id.dialog_right);
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * With share targets, a list dialog lets the user pick one via MainActivity$33. With none, a
	 * plain text send intent is started, and a missing handler gives an error toast.
	 */
	protected void shareSchedule(EventRecord record) {
		FlurryWrapper.logEvent("EVENT_SHARE_SCHEDULE");
		final ArrayList<ShareTarget> targetList = ShareHelper.getShareTargets(this);
		final String text = ShareHelper.buildScheduleShareText(this, record);
		if (targetList != null && targetList.size() > 0) {
			ShareTargetAdapter adapter = new ShareTargetAdapter(this, targetList);
			final Dialog dialog = new Dialog(this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.dialog_share_list);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView title = (TextView) dialog.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.share_dialog_title));


			ListView listView = (ListView) dialog.findViewById(R.id.dialog_list);
			listView.setAdapter(adapter);            
			listView.setOnItemClickListener(new MainActivity$33(this, targetList, dialog, text));

			ImageView dialogClose = (ImageView) dialog.findViewById(R.id.close_button);
			dialogClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			dialog.show();

		} else {
			try {
				startActivity(ShareHelper.createTextIntent(text, null));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				showToast(R.string.applicaton_error_msg);
			}
		}
	}

	/**
	 * Returns true at most once per calendar day and then only on every fourth eligible day. After
	 * a day is checked, the stored open time moves to that day's 23:59:59.
	 */
	private boolean showShareFriendsIfDue() {
		boolean promoted = false;
		Calendar currentCalendar = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();

		endDate.setTimeInMillis(stampSettings.getHistoryOpen());
		if (currentCalendar.after(endDate)) {
			int count = stampSettings.getHistoryDateCount();

			// The stored count cycles 1, 2, 3, 4 and then resets: stored 0 promotes and stores 1,
			// stored 4 resets to 0, promotes and stores 1.
			if (count > 3) {
				count = 0;
			}

			int year = currentCalendar.get(Calendar.YEAR);
			int month = currentCalendar.get(Calendar.MONTH);
			int date = currentCalendar.get(Calendar.DATE);
			// clear() zeroes milliseconds, so the stored time is exactly 23:59:59.000 of today.
			Calendar newCal = Calendar.getInstance();
			newCal.clear();
			newCal.set(year, month, date, 23, 59, 59);

			stampSettings.setHistoryOpen(newCal.getTimeInMillis());

			stampSettings.setHistoryDateCount(count + 1);

			if (count == 0){
				promoted = true;
			}
		}
		return promoted;
	}


	/**
	 * Same once-a-day, one-in-four rule as showShareFriendsIfDue with its own stored time and
	 * count, only on API levels above 9.
	 */
	private boolean showSeleneIfDue() {
		boolean promoted = false;
		if (Build.VERSION.SDK_INT > 9) {
			Calendar currentCalendar = Calendar.getInstance();
			Calendar endDate = Calendar.getInstance();

			endDate.setTimeInMillis(prefs.getSeleneOpenDate());

			if (currentCalendar.after(endDate)) {
				int count = prefs.getSeleneDateCount();

				if (count > 3) {
					count = 0;
				}

				int year = currentCalendar.get(Calendar.YEAR);
				int month = currentCalendar.get(Calendar.MONTH);
				int date = currentCalendar.get(Calendar.DATE);
				Calendar newCal = Calendar.getInstance();
				newCal.clear();
				newCal.set(year, month, date, 23, 59, 59);

				prefs.setSeleneOpenDate(newCal.getTimeInMillis());
				prefs.setSeleneDateCount(count + 1);

				if (count == 0){
					promoted = true;
				}
			}
		}

		return promoted;
	}

	/**
	 * True only once, when the new-date count is exactly 1 and the guide has not been marked
	 * shown; marking happens before returning.
	 */
	private boolean showWidgetGuideIfNeeded() {
		if (!getSettings().isWidgetHowToWasShown() && prefs.getNewDateCount() == 1) {
			getSettings().markWidgetHowToWasShown(this);
			return true;
		}

		return false;
	}

	/**
	 * Sets the end flag in every branch except the final false, so the guide shows at most once.
	 * An enabled service ends it without showing.
	 */
	private boolean showNotificationGuideIfNeeded() {
		NotificationPrefUtil prefUtil = new NotificationPrefUtil(this);
		if (prefUtil.isServiceEnded()) {
			return false;
		} else {
			if (prefUtil.isServiceEnabled()) {
				prefUtil.setServiceEndFlag(true);
				return false;
			} else if (prefs.getNewDateCount() > PromoManager.promoThreshold) {
				prefUtil.setServiceEndFlag(true);
				return true;
			} else {
				// Without the threshold, an enabled weather area code alone is enough to show the
				// guide.
				String code = WeatherManager.getEnabledSetting(this, "code");
				if (code != null && code.length() > 0) {
					prefUtil.setServiceEndFlag(true);
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Static, so updateFavoriteMenu works on the list built by the most recent createPhotoPopup.
	 */
	static ArrayList<PopupItem> photoMenuItems;
	private static PhotoPopupAdapter photoMenuAdapter;

	/**
	 * Builds the photo popup menu: favorite first, then delete and help. updateFavoriteMenu
	 * depends on favorite being at index 0. Taps go to MainActivity$36.
	 */
	private PopupWindow createPhotoPopup(boolean favoriteOn) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().
				inflate(R.layout.photo_popup, null);
		photoMenuItems = new ArrayList<PopupItem>();
		photoMenuItems.add(new PopupItem(getResources().getString(R.string.photo_menu_favorite), favoriteMenuId));
		photoMenuItems.add(new PopupItem(getResources().getString(R.string.photo_menu_delete), deleteMenuId));
		photoMenuItems.add(new PopupItem(getResources().getString(R.string.photo_menu_help), helpMenuId));

		photoMenuAdapter = new PhotoPopupAdapter(this, photoMenuItems);

		ListView photoMenuView = (ListView) layout.findViewById(R.id.photopopup);
		photoMenuView.setAdapter(photoMenuAdapter);

		photoMenuView.setOnItemClickListener(new MainActivity$36(this));

		PopupWindow popup = new PopupWindow(this);

		popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popup.setContentView(layout);
		// Focusable, touchable outside and backed by a drawable, so touches outside the popup
		// reach it.
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.widget_stamp_space));

		return popup;
	}

	/**
	 * Replaces entry 0 with the same label and either favoriteMenuId or favoriteOffState as its
	 * id, then refreshes the list. It does nothing before the popup exists.
	 */
	void updateFavoriteMenu(boolean favoriteOn) {
		if (photoMenuItems == null || photoMenuAdapter == null) {
			return;
		}

		if (favoriteOn) {
			photoMenuItems.set(0, new PopupItem(getResources().
					getString(R.string.photo_menu_favorite), favoriteMenuId));
		} else {
			photoMenuItems.set(0, new PopupItem(getResources().
					getString(R.string.photo_menu_favorite), favoriteOffState));
		}

		photoMenuAdapter.notifyDataSetChanged();
	}

	/**
	 * Two-button confirm for photo deletion; OK goes to MainActivity$37. Not cancellable and not
	 * shown while finishing.
	 */
	final void showDeletedCheckDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_notitle);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView dialogMsg = (TextView) dialog.findViewById(R.id.dialog_message);
		dialogMsg.setText(getString(R.string.photo_deleted_check));

		TextView right_word = (TextView) dialog.findViewById(R.id.dialog_right_word);
		right_word.setText(android.R.string.no);
		TextView left_word = (TextView) dialog.findViewById(R.id.dialog_left_word);
		left_word.setText(android.R.string.ok);

		ImageView leftView = (ImageView) dialog.findViewById(R.id.dialog_left);
		leftView.setOnClickListener(new MainActivity$37(this, dialog));

		ImageView rightView = (ImageView) dialog.findViewById(R.id.dialog_right);
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Same two-button layout as the delete check, with the favorite message; OK goes to
	 * MainActivity$39.
	 */
	final void showFavoriteCheckDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_notitle);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView dialogMsg = (TextView) dialog.findViewById(R.id.dialog_message);
		dialogMsg.setText(getString(R.string.photo_favorite_check));

		TextView right_word = (TextView) dialog.findViewById(R.id.dialog_right_word);
		right_word.setText(android.R.string.no);
		TextView left_word = (TextView) dialog.findViewById(R.id.dialog_left_word);
		left_word.setText(android.R.string.ok);

		ImageView leftView = (ImageView) dialog.findViewById(R.id.dialog_left);
		leftView.setOnClickListener(new MainActivity$39(this, dialog));

		ImageView rightView = (ImageView) dialog.findViewById(R.id.dialog_right);
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * One-button notice that only closes itself.
	 */
	final void showDeletedIntroDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_notitle_single);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView dialogMsg = (TextView) dialog.findViewById(R.id.dialog_message);
		dialogMsg.setText(getString(R.string.photo_deleted_introduct));

		TextView word = (TextView) dialog.findViewById(R.id.dialog_word);
		word.setText(android.R.string.ok);

		ImageView centerView = (ImageView) dialog.findViewById(R.id.dialog_center);
		centerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Records the first tap date, which later hides the "new" label in setFullscreen.
	 */
	void showDecopicDialog(final String path, final long dateModified, final int type) {
		FlurryWrapper.logEvent("EVENT_PHOTO_DECOPIC_TAP");
		if (prefs.getNewDecopicDate() == 0) {
			prefs.setNewDecopicDate(Calendar.getInstance().getTimeInMillis());
		}

		// Opens the editor directly only for type 2 when it is ready. Type 0 shows the install
		// layout, whose image opens the store page as its button does.
		if (prefs.getDecoPhotoFlag() && type == 2) {
			openDecopic(path, dateModified);
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Type 0 uses the install layout; types 1 and 2 share the single-button layout with a
			// close button.
			if (type == 0) {
				dialog.setContentView(R.layout.dialog_install_decopic);
			} else {
				dialog.setContentView(R.layout.dialog_notitle_single_close);
			}
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView dialogMsg = (TextView) dialog.findViewById(R.id.dialog_message);
			TextView word = (TextView) dialog.findViewById(R.id.dialog_word);
			// Type 0 gets the install text, type 1 the update text, and any other type the deco
			// text.
			if (type == 0) {
				dialogMsg.setText(getString(R.string.photo_decopic_dialog_msg));
				word.setText(getString(R.string.photo_decopic_dialog_btn));
				ImageView imageView = (ImageView) dialog.findViewById(R.id.dialog_image);
				imageView.setOnClickListener(new MainActivity$42(this, dialog));
			} else if (type == 1) {
				dialogMsg.setText(getString(R.string.photo_decopic_old_msg));
				word.setText(getString(R.string.update_btn_label));
			} else {
				dialogMsg.setText(getString(R.string.photo_deco_dialog_msg));
				word.setText(getString(R.string.photo_deco_dialog_btn));
			}
			dialogMsg.setGravity(Gravity.CENTER_HORIZONTAL);

			ImageView centerView = (ImageView) dialog.findViewById(R.id.dialog_center);
			// The center button hands the type, path and date to MainActivity$43.
			centerView.setOnClickListener(new MainActivity$43(this, type, path, dateModified, dialog));

			ImageView closeView = (ImageView) dialog.findViewById(R.id.close_button);
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCancelable(false);
			if (!isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Starts the external editor with the image's media URI and modified date, under request code
	 * 5. Any exception only prints its trace, and the launch event is then not logged.
	 */
	void openDecopic(String path, long dateModified) {
		try {
			// Photo drawables are recycled before leaving to free memory for the editor.
			ViewUtil.recycleViewDrawables((FrameLayout) findViewById(R.id.main_content));
			Uri uri = FoundImageCache.getMediaUri(this, path);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setData(uri);
			intent.putExtra("date_modified", dateModified);
			intent.putExtra("package_name", getPackageName());
			intent.setClassName("com.privinex.decopic", "apps.android.dita.activity.MainActivity");
			startActivityForResult(intent, 5);
			FlurryWrapper.logEvent("EVENT_PHOTO_DECOPIC_INTENT");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only on API 10 or later, when the connection is on and its version tier is 2. Future
	 * dates give a toast instead of the dialog; OK goes to MainActivity$46.
	 */
	void showSeleneCheckDialog(final long dateMillis, final int type) {
		if (Build.VERSION.SDK_INT >= 10 && seleneHelper.isSeleneConnected()
				&& PackageNames.getSeleneVersionTier(this) == 2) {
			Calendar target = Calendar.getInstance();
			target.setTimeInMillis(dateMillis);
			if (target.after(Calendar.getInstance())) {
				Toast.makeText(this, getString(R.string.selene_dialog_future), Toast.LENGTH_LONG).show();
			} else {
				final Dialog dialog = new Dialog(this);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dialog.setContentView(R.layout.dialog_selene_check);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView title = (TextView) dialog.findViewById(R.id.title);
				title.setText(getString(R.string.selene_dialog_check_title));
				TextView dialogMsg = (TextView) dialog.findViewById(R.id.dialog_message);
				dialogMsg.setText(getString(R.string.selene_dialog_check_msg));

				TextView right_word = (TextView) dialog.findViewById(R.id.dialog_right_word);
				right_word.setText(android.R.string.no);
				TextView left_word = (TextView) dialog.findViewById(R.id.dialog_left_word);
				left_word.setText(android.R.string.ok);

				ImageView leftView = (ImageView) dialog.findViewById(R.id.dialog_left);
				leftView.setOnClickListener(new MainActivity$46(this, type, dateMillis, dialog));

				ImageView rightView = (ImageView) dialog.findViewById(R.id.dialog_right);
				rightView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Unlike the photo dialogs, this one can be cancelled with back.
				dialog.setCancelable(true);
				if (!isFinishing()) {
					dialog.show();
				}
			}
		}
	}

	/**
	 * Shown when the weather setting screen returns result 3.
	 */
	public void showWeatherDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_notitle_single);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView dialogMsg = (TextView) dialog.findViewById(R.id.dialog_message);
		dialogMsg.setText(getString(R.string.weather_dialog_message));

		TextView word = (TextView) dialog.findViewById(R.id.dialog_word);
		word.setText(android.R.string.ok);

		ImageView centerView = (ImageView) dialog.findViewById(R.id.dialog_center);
		centerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Sets up the banner from stored values. It shows only when the action fits the app's
	 * presence: type 1 needs the app absent and a link, type 3 needs the app or a link, and other
	 * types always show.
	 */
	final void setupHyokoPeta() {
		prefs.reloadHyokoPeta();
		String imageUrl = prefs.getYokopetaImgname();
		final int type = prefs.getYokopetaActionType();
		final String linkUrl = prefs.getYokopetaSiteUrl();
		final String appScheme = prefs.getYokopetaUrlScheme();
		Boolean installed = false;
		if (appScheme != null && !appScheme.isEmpty()) {
			String[] parts = appScheme.split("package=");
			String packageName = parts.length == 2 ? parts[1] : appScheme.split("://")[0];
			try {
				if (getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA) != null) {
					installed = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
		} else {
			installed = false;
		}

		// Type 1 with no link, or with the app installed, shows nothing; type 3 with neither app
		// nor link shows nothing.
		if ((type != 1 || !installed) && (type != 1 || linkUrl != null && !linkUrl.isEmpty())
				&& (type != 3 || installed || linkUrl != null && !linkUrl.isEmpty())) {
			final RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.hyoko_peta_layout);
			ImageView bannerView = (ImageView) findViewById(R.id.hyoko_peta);
			Button closeButton = (Button) findViewById(R.id.hyoko_peta_close_button);
			// The image loads in the background and is tagged with the current mode's space id.
			new AdImageLoadTask(getApplicationContext(), bannerView, bannerLayout, imageUrl,
					getYSSensBeaconerSpaceID()).execute();

			final Boolean appInstalled = installed;
			// The tap hides the banner, stores the close and logs it. Type 3 with the package present
			// launches it; otherwise the type picks the page to open.
			bannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean launch = type == 3 && appInstalled;
					new MainActivity$49(MainActivity.this, (ImageView) v, launch ? 0 : type, linkUrl, appScheme, appInstalled).onClick(v);
					if (launch) {
						launchPackage(appScheme);
					}
				}
			});
			closeButton.setOnClickListener(new MainActivity$50(this, bannerLayout));
		}
	}

	/**
	 * A null URL is ignored, and any failure to parse or start is swallowed.
	 */
	void openUrl(String url) {
		if (url != null) {
			try {
				Uri uri = Uri.parse(url);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uses the same package parsing as setupHyokoPeta; any failure, including no launchable
	 * activity, is ignored.
	 */
	private void launchPackage(String scheme) {
		if (scheme != null) {
			String[] parts = scheme.split("package=");
			String packageName = parts.length == 2 ? parts[1] : scheme.split("://")[0];
			try {
				startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The month is the 0-based Calendar.MONTH index into month_labels. Posting lets any thread
	 * call this, but only between onCreate and onDestroy, while mainHandler is set.
	 */
	public void postYearMonth(final int year, final int month) {
		mainHandler.post(new Runnable() {
				public void run() {			
					TextView verticalView = (TextView) findViewById(R.id.header_year_month_text);
					String monthFormat = getResources().getStringArray(R.array.month_labels)[month];
					String text = String.format(getString
						(R.string.grid_calendar_header_year_month), year, monthFormat);

					verticalView.setText(text);
					settings.applyHeaderTextColor(verticalView);
				}
			});
	}

	/**
	 * Only raises the flag; the draw loop does the drawing.
	 */
	public void requestRedraw() {
		this.redrawNeeded = true;
	}

	/**
	 * A field of a schedule form over the surface lost focus: the surface is drawn again.
	 */
	public void focusChanged() {
		requestRedraw();
	}

	/**
	 * Posts MainActivity$16 with the date to the main thread.
	 */
	public void postDate(final long scheduleDate) {
		mainHandler.post(new MainActivity$16(this, scheduleDate));
	}

	/**
	 * Adds a page on top and pauses the page below after the new one is in the list, so one
	 * surface stays active.
	 */
	public BaseCalendarLayout addPage(PartFactory factory) {
		final BaseCalendarLayout page = new MainActivity$17(this, this, factory);
		page.addSurfaceCallback(pageCallback);

		// The view add and list update are locked together so removePage never sees them out of
		// step.
		synchronized (pages) {
			contentView.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			page.bringSurfaceToFront();
			BaseCalendarLayout cur = null;
			if (!pages.isEmpty()) {
				cur = pages.get(pages.size() - 1);
			}
			pages.add(page);
			if (cur != null) {
				cur.pauseSurface();
			}
		}
		// Posted to the page's queue so the layout is built once the view is attached and the
		// window has focus.
		page.post(new MainActivity$18(this, page));
		redrawNeeded = true;
		
		return page;
	}

	/**
	 * Removes the page and resumes whichever page is now on top, if any.
	 */
	public void removePage(BaseCalendarLayout page) {
		synchronized (pages) {
			contentView.removeView(page);
			pages.remove(page);
			BaseCalendarLayout cur = null;
			if (!pages.isEmpty()) {
				cur = pages.get(pages.size() - 1);
			}
			if (cur != null) {
				cur.resumeSurface();
			}
		}
		redrawNeeded = true;
	}

	/**
	 * Asks for a redraw and waits at most 100 ms on a new latch; a timeout returns silently.
	 */
	public void waitForDrawFinish() {
		try {
			requestRedraw();
			this.drawLatch = new CountDownLatch(1);
			drawLatch.await(100, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			FlurryWrapper.logError("MainActivity", "waitForFinishToDraw", e);
			e.printStackTrace();
		} 
	}
	/**
	 * Marks a draw section and waits briefly for a pending draw; each call needs a matching
	 * endDraw.
	 */
	public void beginDraw() {
		drawDepth++;
		waitForDrawFinish();
	}
	/**
	 * Redraw is requested before the depth drops, so the pass after the section sees the final
	 * state.
	 */
	public void endDraw() {
		requestRedraw();
		drawDepth--;
	}

	/**
	 * Newest action first; onBackPressed runs the head.
	 */
	public void pushBackAction(Runnable action) {
		backActions.addFirst(action);
	}

	/**
	 * Removes the newest action; an empty stack is left alone.
	 */
	public void popBackAction() {
		if (!backActions.isEmpty()) {
			backActions.removeFirst();
		}
	}

	/**
	 * The positive action must be non-null; a null negative action only closes the dialog. Each
	 * runs before its dialog is dismissed.
	 */
	public void showConfirmDialog(int message, final Runnable positiveAction, final Runnable negativeAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				positiveAction.run();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (negativeAction != null)
					negativeAction.run();
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Same contract as showConfirmDialog: the positive action must be non-null, and the neutral or
	 * negative action may be null to only close.
	 */
	public void showThreeButtonDialog(
			int message, int positiveButtonTextId, final int neutralButtonTextId,
			int negativeButtonTextId, final Runnable positiveAction, 
			final Runnable neutralAction,final Runnable negativeAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message);
		builder.setPositiveButton(positiveButtonTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				positiveAction.run();
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(neutralButtonTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (neutralAction != null)
					neutralAction.run();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(negativeButtonTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (negativeAction != null)
					negativeAction.run();
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Short toast centered on the screen.
	 */
	public void showToast(final int textId) {
		Toast toast = Toast.makeText(this, textId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Only one draw thread runs at a time: the method is synchronized and does nothing while
	 * drawThread is set. The loop itself is MainActivity$25.
	 */
	final synchronized void startDrawThread() {
		if (drawThread == null) {
			this.redrawNeeded = true;

			// The redraw flag and run flag are set before start, so the new loop draws once at
			// once.
			this.threadRunning = true;
			drawThread = new Thread(new MainActivity$25(this));
			drawThread.start();
		}
	}

	/**
	 * Synchronized with startDrawThread. It blocks the caller until the loop exits after
	 * threadRunning is cleared.
	 */
	private synchronized void stopDrawThread() {
		if (drawThread != null) {
			threadRunning = false;

			Thread thread = this.drawThread;
			if (thread != null && thread.isAlive()) {
				try {
					// join waits without a timeout, so the loop must check threadRunning.
					thread.join();
				} catch (InterruptedException e) {
					// The interrupt status is restored for the caller.
					Thread.currentThread().interrupt();
					FlurryWrapper.logError("MainActivity", "stopThread", e);
					e.printStackTrace();
				}
			}

			drawThread = null;
		}
	}

	private ImageView switchCalendarButton;
	private MenuItem calendarMenuItem;

	/**
	 * Grid mode or no view shows the list icon, and list mode shows the grid icon, so the icon
	 * names the mode a tap switches to.
	 */
	private void applySwitchButtonTheme(Theme theme) {
		if (switchCalendarButton != null) {
			ViewUtil.setImageResourceAndRefresh(switchCalendarButton,
					(calendarView==null||calendarView.isGridMode())?theme.headerListButton:theme.headerGridButton);
		}
	}

	/**
	 * The switch icon is re-applied after the base theme whenever the theme changes.
	 */
	@Override
	protected void applyTheme(Theme theme) {
		super.applyTheme(theme);
		applySwitchButtonTheme(theme);
	}

	private void updateSwitchButtonFromSettings() {
		final Theme theme = Theme.getTheme(getSettings().getTheme());
		applySwitchButtonTheme(theme);
	}

	View.OnClickListener firstClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};


	View.OnClickListener secondClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
		}
	};

	/**
	 * A list-launch tap logs and ends the first-open phase; every tap opens weather settings under
	 * request code 7.
	 */
	View.OnClickListener recommendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (activateType == 1) {
				logScreenEvent("calendar_top", "_tap_recommend", null, 6);
				markCalendarInitDone();
			}
			
			Intent calIntent = new Intent(MainActivity.this, WeatherSettingActivity.class);
			startActivityForResult(calIntent,7);
		}
	};

	View.OnClickListener extraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * A missing key defaults to 1; every value except 2 counts as case A.
	 */
	private boolean isCaseA() {
		int current_type = prefs.getInt("PREF_KEY_ABTEST_TYPE", 1);
		return (current_type != 2);
	}

	private String getAbTestCasePrefix() {
		String formatted = null;

		if (isCaseA()) {
			formatted = "case_a/";
		} else {
			formatted = "case_b/";
		}

		return formatted;
	}

	/**
	 * While the first-open flag holds, the tag is the case prefix + category + "_init" + separator
	 * + action: "calendar_top", "tap_list" in case A gives "case_a/calendar_top_init_tap_list".
	 * Afterwards it is category + separator + action. An empty action adds no separator.
	 */
	public void logScreenEvent(String category, String action, 
			String opt_label, int eventType) {
		String separator = "";

		if (action.equals("")) 
			separator = "";
		else 
			separator = "_";

		if (prefs.getBoolean("PREF_KEY_CALENDAR_INIT_OPEN_FLG", true)) {
			String caseName = getAbTestCasePrefix();
			eventLogger.trackAccess(caseName+category+tagSuffix+separator+action, opt_label, eventType);
		}
		else {
			eventLogger.trackAccess(category+separator+action, opt_label, eventType);
		}
	}

	/**
	 * Ends the first-open phase, so later logScreenEvent tags lose the case prefix and suffix.
	 */
	public void markCalendarInitDone() {
		prefs.putBoolean2("PREF_KEY_CALENDAR_INIT_OPEN_FLG", false);
	}

	/**
	 * Returns one fixed space id for grid mode or no view, and the other for list mode.
	 */
	@Override
	protected String getYSSensBeaconerSpaceID() {
		if (calendarView == null || calendarView.isGridMode()) {
			return "2080000101";
		} else {
			return "2080000102";
		}
	}

	/**
	 * Adds the page type, content type, area code and status, which is the new-date count. Content
	 * type is "calendar" only when activateType is 0.
	 */
	@Override
	protected HashMap<String, String> getYSSensBeaconerPageParam() {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("pagetype", "schedule");

		if (activateType == 0) {
			params.put("conttype", "calendar");
		} else {
			params.put("conttype", "scdlwth");
		}

		params.put("area", WeatherManager.getSetting(this, "code"));

		// prefs is built here if this runs before onCreate has set it.
		if (prefs == null)    
			prefs = new AppPrefs(this);

		params.put("status", String.valueOf(prefs.getNewDateCount()));


		return params;
	}


	/**
	 * Logs the tap, ends the first-open phase and opens the beginner dialog with request code 9,
	 * whose OK hides the label.
	 */
	private void setupBeginnerButton() {
		ImageView button = (ImageView) findViewById(R.id.header_beginner_recommend_button);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				logScreenEvent("calendar_top", "_tap_recommend", null, 6);
				markCalendarInitDone();

				Intent calIntent = new Intent(MainActivity.this, BeginnerDialogActivity.class);
				startActivityForResult(calIntent, 9);

			}
		});
	}
}
