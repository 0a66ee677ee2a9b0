/*
 * A vertically scrolling list of days: each row shows the day number and weekday name, an optional
 * holiday line, the day's events with stamps, times, shortened titles and memo text, and at the
 * right a dummy weather image, a photo thumbnail or a weather icon with rain and temperature text.
 * drawChildren lays rows out from startDate at scrollOffset and stores each row's top, height and
 * per-category event y in dayRows. findCalendarAt, findRowOffset, createStampView and the
 * touch-area checks read that list, so they reflect the last drawn frame. Weather data and the
 * photo caches and queues are static, so every instance and the background thumbnail threads share
 * them.
 */
package com.privinex.calendar.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.view.MotionEvent;

import com.privinex.calendar.IconResolver;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.SoftDrawableCache;
import com.privinex.calendar.database.CalendarDatabase;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.images.FoundImageCache;
import com.privinex.calendar.images.ImageCache;
import com.privinex.calendar.images.ImageSize;
import com.privinex.calendar.images.PhotoSettingActivity;
import com.privinex.calendar.images.ThumbnailLoader;
import com.privinex.calendar.images.ThumbnailShape;
import com.privinex.calendar.images.ThumbnailSource;
import com.privinex.calendar.settings.LocaleUtils;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.util.AccessTracker;
import com.privinex.calendar.util.AppPrefs;
import com.privinex.calendar.util.CanvasHelper;
import com.privinex.calendar.util.DateUtil;
import com.privinex.calendar.util.PromotionCallback;
import com.privinex.calendar.util.StringUtil;
import com.privinex.calendar.util.YBrowserPromotion;
import com.privinex.calendar.weather.WeatherForecast;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.weather.WeatherSettingActivity;
import com.privinex.calendar.widget.WidgetIntents;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ListCalendarView extends InertialDragPart implements StampController
{
	/**
	 * Set by an ACTION_DOWN inside the bounds; cleared by leaving the bounds, moving past the drag
	 * limit or any other action, so only an ACTION_UP that finds it still true counts as a tap.
	 */
	private boolean touchMoved;

	/**
	 * Day under a stamp being dragged; drawDay shades the row whose date millis equal this time
	 * exactly, and clear() resets it to null.
	 */
	private Date touchedDate;

	/**
	 * Day cursor that drawChildren advances; it is passed as drawDay's date, and drawDay and
	 * findWeatherIndex also read this field directly.
	 */
	private Calendar tempCalendar = Calendar.getInstance();

	private final Paint shadePaint = new Paint();

	private final Paint todayPaint = new Paint();

	private final Paint subjectPaint = new Paint();

	private final Paint subjectSmallPaint = new Paint();

	private final Paint holidayPaint = new Paint();

	private final Paint memoPaint = new Paint();

	/**
	 * One entry per drawn row, top to bottom: x is the row's top offset, y its height, and values
	 * maps an event category to the y of its line; replaced as a whole at the end of each draw.
	 */
	private List<PointerState> dayRows = new ArrayList<PointerState>();

	private final PointF touchDownPoint = new PointF();

	/**
	 * Set when a photo thumbnail is tapped; the next non-measuring draw of that day uses the
	 * touched frame and then clears it.
	 */
	private Calendar selectedPhotoDate = null;

	private final Paint dayNumberPaint = new Paint();

	/**
	 * The starting value is replaced in the constructor by a fraction of the width.
	 */
	private float dayNumberTextSize = 75.0f;

	private final Paint weekdayPaint = new Paint();

	private float weekdayTextSize = 45.0f;

	/**
	 * Slots 0 to 6 hold today through six days ahead, filled by updateWeather and shared by every
	 * instance.
	 */
	private static final WeatherForecast[] weatherForecasts = new WeatherForecast[7];

	/**
	 * Icons parallel to weatherForecasts, same index for the same day.
	 */
	private static final Drawable[] weatherIcons = new Drawable[7];

	/**
	 * Set true while updateWeather loads; set false when weather is off, the locale is not
	 * Japanese, or a skipped load finds no area code. drawDay uses it to choose between the dummy
	 * image and the weather column.
	 */
	private static boolean hasWeather = false;

	/**
	 * These three remember the last load so a non-widget call can skip reloading when nothing
	 * changed.
	 */
	private static boolean weatherCodeLoaded = false;

	private static String cachedWeatherCode = "";

	private static boolean weatherSettingEnabled = false;

	/**
	 * Day millis known to have no photo, so drawDay skips the database and file search for them
	 * until clearCaches runs.
	 */
	private static List<Long> noPhotoDates = Collections.synchronizedList(new ArrayList<Long>());

	/**
	 * A day here is drawn with the error thumbnail frame instead of a photo.
	 */
	static List<Long> photoErrorDates = Collections.synchronizedList(new ArrayList<Long>()); // 画像エラーの日付

	/**
	 * drawDay does not queue a thumbnail for a day listed here.
	 */
	static List<Long> loadingDates = Collections.synchronizedList(new ArrayList<Long>()); // 読み込み中日付一時保管用

	/**
	 * In-memory thumbnails keyed by day millis; each constructor replaces it with a new 5 MB
	 * cache, so a new instance drops thumbnails an earlier one held.
	 */
	static LruCache<Long, Bitmap> bitmapCache;

	/**
	 * One-slot work queue shared by every pool drawDay creates; with CallerRunsPolicy a task that
	 * cannot be queued runs on the calling thread.
	 */
	private static final BlockingQueue<Runnable> thumbnailQueue = new LinkedBlockingQueue<Runnable>(1);

	/**
	 * Offered and polled together with pendingThumbDates, so the heads of the two queues form one
	 * path and day pair.
	 */
	static final BlockingQueue<String> pendingThumbPaths = new LinkedBlockingQueue<String>(); // サムネイル読み込み待ちのパス

	static final BlockingQueue<Long> pendingThumbDates = new LinkedBlockingQueue<Long>(); // サムネイル読み込み待ちの日付

	/**
	 * Also cast to Activity for the promotion dialog, so it must be an Activity when a weather tap
	 * reaches that path.
	 */
	final Context context;

	private final int weekdayColor;

	private final int holidayColor;

	private final int saturdayColor;

	/**
	 * Drawn under each row; its intrinsic aspect ratio sets the separator height.
	 */
	private final SoftDrawableCache daySeparator;

	/**
	 * Indexed by DAY_OF_WEEK minus 1, so Sunday is slot 0.
	 */
	private final TypedArray weekdayNames;

	private final SoftDrawableCache memoLine;

	/**
	 * Day drawn at scrollOffset; drawChildren moves it forward as rows leave the top and back when
	 * space opens above.
	 */
	private final Calendar startDate;

	private final Calendar selectedDate;

	private Settings2 settings;

	/**
	 * Top of startDate's row in part coordinates; negative while that row is partly scrolled off.
	 */
	private float scrollOffset;

	/**
	 * All layout sizes are fixed from the width at construction. With a width of 1000: rowPadding
	 * 60, cellHeight 130, dateX 136.5, textGap 6, textStartX 202.5 and cellPadding 26.
	 */
	private final float rowPadding;

	private final float cellHeight;

	private final float dateX;

	private final float textGap;

	private final float textStartX;

	private final float cellPadding;

	/**
	 * Within this class it serves as the monitor drawDay holds while building an event's time
	 * text.
	 */
	private final SimpleDateFormat timeFormat;

	/**
	 * Forgets the no-photo and error marks so the next draw searches again for those days; the
	 * thumbnail cache and queues are left as they are, which clearPhotoCaches handles.
	 */
	public static void clearCaches()
	{
		noPhotoDates.clear();
		photoErrorDates.clear();
	}

	public void setSettings(Settings2 settings)
	{
		this.settings = settings;
		host.invalidate();
	}

	/**
	 * Fires onDateChanged through setSelectedDate, resets the superclass drag state, then puts the
	 * date with its time cleared at the top of the list.
	 */
	public void setDate(Calendar date)
	{
		setSelectedDate(date);
		reset();
		scrollOffset = 0.0f;
		startDate.setTimeInMillis(date.getTimeInMillis());
		DateUtil.clearTime(startDate);
		host.invalidate();
	}

	public void refresh()
	{
		// Passes selectedDate itself; setSelectedDate copies its millis onto itself, and startDate
		// takes a time-cleared copy.
		setDate(selectedDate);
	}

	@Override
	public ViewPart getRootPart()
	{
		return this;
	}

	@Override
	public boolean containsPoint(float x, float y)
	{
		// Local coordinates; the right and bottom edges are excluded.
		return (x >= 0.0f && x < getWidth() && y >= 0.0f && y < getHeight());
	}

	public ListCalendarView(Context context, PartHost host, Calendar date, Settings2 settings)
	{
		// getWidth() is read here, so every size computed below stays fixed even if the part's
		// width changes later.
		super(host);
		this.context = context;
		final Resources res = context.getResources();
		weekdayColor = res.getColor(R.color.list_calendar_subject_text);
		holidayColor = res.getColor(R.color.list_calendar_holiday_text);

		saturdayColor = res.getColor(R.color.list_calendar_satday_text);
		daySeparator = new SoftDrawableCache(R.drawable.list_calendar_day_separator);
		// UIの設定
		dayNumberTextSize = (float) this.getWidth() * (float) 0.07;
		// Both text sizes are fractions of the width: at 1000 wide the day number is 70 and the
		// weekday 40, or 60 when display type 0 selects the local weekday names.
		weekdayTextSize = (float) this.getWidth() * (float) 0.04;

		Typeface font = Typeface.createFromAsset(context.getAssets(), "font/MiuraLiner.TTF");
		dayNumberPaint.setTypeface(font);
		dayNumberPaint.setAntiAlias(true);
		dayNumberPaint.setTextSize(dayNumberTextSize);

		weekdayPaint.setTypeface(font);
		weekdayPaint.setAntiAlias(true);
		if (settings.getWeekdayDispType(context) == 0L) {
			weekdayPaint.setTextSize(weekdayTextSize * 1.5f);
		} else {
			weekdayPaint.setTextSize(weekdayTextSize);
		}
		if (settings.getWeekdayDispType(context) == 0L) {
			weekdayNames = context.getResources().obtainTypedArray(R.array.weekday_local_array);
		} else {
			weekdayNames = context.getResources().obtainTypedArray(R.array.weekday_array);

		}
		memoLine = new SoftDrawableCache(R.drawable.list_calendar_memo_line);
		startDate = (Calendar) date.clone();
		selectedDate = (Calendar) date.clone();
		this.settings = settings;
		scrollOffset = 0.0f;

		rowPadding = (float) this.getWidth() * 0.06f;
		cellHeight = (float) this.getWidth() * 0.13f;
		dateX = cellHeight * 1.05f;
		textGap = rowPadding * 0.1f;
		textStartX = dateX + rowPadding + textGap;
		cellPadding = cellHeight * 0.2f;
		timeFormat = new SimpleDateFormat("H:mm");

		todayPaint.setColor(host.getResources().getColor(R.color.list_calendar_today_background));

		subjectPaint.setColor(host.getResources().getColor(R.color.list_calendar_subject_text));
		subjectPaint.setTextSize(rowPadding * 0.6f);
		subjectPaint.setAntiAlias(true);

		subjectSmallPaint.setColor(host.getResources().getColor(R.color.list_calendar_subject_text));
		subjectSmallPaint.setTextSize(rowPadding * 0.7f);
		subjectSmallPaint.setAntiAlias(true);

		holidayPaint.setColor(host.getResources().getColor(R.color.list_calendar_holiday_text));
		holidayPaint.setTextSize(rowPadding * 0.7f);
		holidayPaint.setAntiAlias(true);

		memoPaint.setColor(host.getResources().getColor(R.color.list_calendar_memo_text));
		memoPaint.setTextSize(rowPadding * 0.7f);
		memoPaint.setAntiAlias(true);

		// Loads or reuses the shared static forecasts before the first draw.
		updateWeather(context, false);

		// Set Cache Size
		int maxMemory = 5 * 1024 * 1024; // 5MB
		// sizeOf reports bytes, so the 5,242,880 limit is in bytes; a 120 by 120 ARGB_8888
		// thumbnail has 480 bytes per row and takes 57,600, so about 91 fit.
		bitmapCache = new LruCache<Long, Bitmap>(maxMemory)
		{
			@Override
			protected int sizeOf(Long key, Bitmap value)
			{
				// bitmap byte size
				int bitmapMemory = value.getRowBytes() * value.getHeight();
				return bitmapMemory;
			}
		};
	}

	/**
	 * 予定を手で持った時のスタンプの表示位置を取得する
	 */
	@Override
	public FloatVector3 createStampView(EventRecord event)
	{
		// Returns null when the event starts before startDate, its day lies past the drawn rows,
		// or no line was recorded for its category. The row index counts days from startDate into
		// dayRows. The result is the center of the stamp square, in part coordinates because the
		// recorded y already includes the row offset, with z as the square's size.
		host.pause();
		final List<PointerState> rows = dayRows;
		final Calendar beginningDate = (Calendar) startDate.clone();
		if (beginningDate.getTimeInMillis() > event.getStartCalendar().getTimeInMillis()) {
			return null;
		}
		final int rowIndex = DateUtil.millisToDays(event.getStartCalendar().getTimeInMillis() - beginningDate.getTimeInMillis());
		if (rowIndex >= rows.size()) {
			return null;
		}
		final PointerState row = rows.get(rowIndex);
		if (row.values.get(event.getCategory()) == null) {
			return null;
		}
		final FloatVector3 stampPoint = new FloatVector3();
		stampPoint.x = dateX + (rowPadding / 2);
		stampPoint.y = row.values.get(event.getCategory()) + (rowPadding / 2);
		stampPoint.z = rowPadding;
		return stampPoint;
	}

	/**
	 * 予定を持ったままリスト形式の予定の上で指を離した時のメソッド
	 */
	@Override
	public boolean onStampDrop(EventRecord event, float x, float y)
	{
		// Moves the event to the day under the drop point. The end shifts by the number of days
		// between the drop day and the old start, so it must be adjusted before
		// setStartDate replaces that start. The reminder offset becomes 0 and repeatUntil -1
		// before saving. A negative result from addSchedule reports failure.
		final Calendar calendar = findCalendarAt(x, y);
		if (calendar == null) {
			return false;
		}
		if (event.getEndCalendar() != null) {
			final Calendar endCalendar = (Calendar) event.getEndCalendar().clone();
			final Calendar oldStartDay = (Calendar) event.getStartCalendar().clone();
			DateUtil.clearTime(oldStartDay);
			final Calendar newStartDay = (Calendar) calendar.clone();
			DateUtil.clearTime(newStartDay);
			// Rounding absorbs days that are not exactly 86,400,000 ms long; moving an event from
			// the 5th to the 8th adds 3 days to its end.
			endCalendar.add(Calendar.DAY_OF_MONTH, (int) Math.round((newStartDay.getTimeInMillis()
					- oldStartDay.getTimeInMillis()) / 86400000.0));
			event.setEndDate(endCalendar);
		}
		event.setStartDate(calendar);
		event.setReminderOffset(0);
		event.setRepeatUntil(-1L);
		// Saves into the day record of the drop date, creating it if needed; the event was already
		// changed in memory before this call.
		if (Schedules.getOrCreateDay(context, calendar.getTime()).addSchedule(context, event, 0) < 0) {
			return false;
		}
		final Calendar date = Calendar.getInstance();
		date.setTimeInMillis(calendar.getTimeInMillis());

		setSelectedDate(date);// アイコン移動後、移動先にフォーカスを当てる
		host.invalidate();
		return true;
	}

	/**
	 * 予定を持ったままリスト形式のカレンダーの上を指で移動した時のメソッド
	 */
	@Override
	public void onStampMove(EventRecord event, float x, float y)
	{
		// findCalendarAt never returns null: it yields the row's day, or the last drawn row's day
		// when y lies below every row.
		touchedDate = findCalendarAt(x, y).getTime();
		host.invalidate();
	}

	/**
	 * 予定を持ったままリスト形式のカレンダーの上から完全に指を離した時（ドラッグアンドドロップが終了した時）
	 */
	@Override
	public void clear()
	{
		touchedDate = null;
		host.invalidate();
	}

	public void setSelectedDate(Calendar date)
	{
		// Copies only the millis, so the caller's Calendar is not kept, then runs the
		// onDateChanged hook.
		selectedDate.setTimeInMillis(date.getTimeInMillis());
		onDateChanged(date);
	}

	protected void onDateChanged(Calendar date)
	{
	}

	protected void onDayClicked(Calendar date)
	{
	}

	/**
	 * Tap detection runs here, and every event is still passed to the superclass so inertial
	 * dragging sees it too.
	 */
	@Override
	protected boolean dispatchTouch(TouchEvent event)
	{
		// Any event outside the bounds cancels a pending tap.
		if (event.getLastX() < 0 || event.getLastX() >= getWidth() || event.getLastY() < 0 || event.getLastY() >= getHeight()) {
			touchMoved = false;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownPoint.x = event.event.getX();
				touchDownPoint.y = event.event.getY();
				touchMoved = true;
			} else if (touchMoved && event.getAction() == MotionEvent.ACTION_UP) {
				touchMoved = false;
				final Calendar date = findCalendarAt(event.getLastX(), event.getLastY());
				// Changes selectedDate directly, so onDateChanged is not called for taps.
				selectedDate.setTimeInMillis(date.getTimeInMillis());
				// Handlers run in a fixed order (dummy weather, photo, weather, weather load) and
				// dayEventClicked stops later ones; onDayClicked runs only when none handled the
				// tap.
				boolean dayEventClicked = false;
				// ダミー天気がタップされた時
				if (!WeatherSettingActivity.isWeatherUsed(context) && isEventArea(event) && LocaleUtils.isJapanese()) {
					// Reached only when weather is off, the locale is Japanese and the tap is in
					// the dummy image's strip; setting the flag makes this and drawDay's dummy
					// image happen once.
					final Calendar today = Calendar.getInstance();
					if (DateUtil.isSameDay(selectedDate, today)) {
						final AppPrefs appPrefs = new AppPrefs(host.getContext().getApplicationContext());
						if (!appPrefs.getWeatherDummyFlag()) { // ダミー天気クリックフラグ。trueの時はすでにクリックしている
							onUpdate();
							appPrefs.setWeatherDummyFlag(true);
							dayEventClicked = true;
						}
					}
				}
				// 写真付きサムネイルがタップされた時
				if (!dayEventClicked && PhotoSettingActivity.isPhotoSettingOn(context) && isPhotoArea(event)) {
					// Acts only when a photo path exists for the day; selectedPhotoDate then
					// refers to the selectedDate object itself, not a copy.
					if (StringUtil.isNotEmpty(FoundImageCache.findFirstValidPath(context, selectedDate.getTime()))) {
						selectedPhotoDate = selectedDate;
						onPhotoSelected(true, selectedDate);
						dayEventClicked = true;
					}
				}
				// 天気アイコンがタップされた時、天気の状況による処理の振り分け
				if (!dayEventClicked && WeatherSettingActivity.isWeatherUsed(context) && isWeatherArea(event) && hasWeather && weatherForecasts != null) {
					// Finds the forecast whose getPrecipitation, getDayLabel and getDate values
					// equal the tapped day, its 1-based month and its year, skipping entries with
					// any of them empty.
					for (int i = 0; i < weatherForecasts.length; i++) {
						if (weatherForecasts[i] == null) {
							continue;
						}
						final String year = weatherForecasts[i].getDate();
						final String month = weatherForecasts[i].getDayLabel();
						final String day = weatherForecasts[i].getPrecipitation();
						if (year == null || year.length() <= 0 || month == null || month.length() <= 0) {
							continue;
						}
						if (day == null || day.length() <= 0) {
							continue;
						}
						// 日付と合っているものの場合だけ処理を行う
						if (selectedDate.get(Calendar.DAY_OF_MONTH) == Integer.valueOf(day)) {
							if (selectedDate.get(Calendar.MONTH) + 1 == Integer.valueOf(month)) {// Calendarの月は0始まりなので+1する
								if (selectedDate.get(Calendar.YEAR) == Integer.valueOf(year)) {
									// A valid forecast opens the value of getWindSpeed as a URI
									// with ACTION_VIEW; otherwise the weather load intent starts.
									if (weatherForecasts[i].isValid()) {

										final AccessTracker tracker = new AccessTracker(context);
										final Uri uri = Uri.parse(weatherForecasts[i].getWindSpeed());
										final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										final AppPrefs appPrefs = new AppPrefs(context);

										// The promotion dialog appears only while the flag is true
										// (its default) and the flag is cleared right after
										// showing. Declining opens the URI; accepting only records
										// the access.
										if (LocaleUtils.isJapanese() && appPrefs.getBoolean("PREF_KEY_YBROWSER_AD_FLAG", true)) {

											tracker.trackAccess("event_ybrowser_dialog_imp", null, 3);
											YBrowserPromotion.showPromotionDialog((Activity) context, new PromotionCallback()
											{
												@Override
												public void onAccepted()
												{
													tracker.trackAccess("event_ybrowser_dialog_ok", null, 3);

												}

												@Override
												public void onDeclined()
												{
													context.startActivity(intent);

												}
											});

											appPrefs.putBoolean2("PREF_KEY_YBROWSER_AD_FLAG", false);
										} else {

											context.startActivity(intent);
										}

									} else {
										context.startActivity(WidgetIntents.getWeatherLoadIntent(context, false));
									}
									dayEventClicked = true;
									break;
								}
							}
						}
					}
					// 予報に該当する日がなかった場合、7日以内なら天気を読み込みに行く
					if (!dayEventClicked) {
						// With no matching forecast, a tap on today or any of the next six days
						// still starts a weather load.
						final Calendar today = Calendar.getInstance();
						for (int i = 0; i < 7; i++) {
							final int day = today.get(Calendar.DAY_OF_MONTH);
							final int month = today.get(Calendar.MONTH);
							final int year = today.get(Calendar.YEAR);

							if (day == selectedDate.get(Calendar.DAY_OF_MONTH)) {
								if (month == selectedDate.get(Calendar.MONTH)) {
									if (year == selectedDate.get(Calendar.YEAR)) {
										context.startActivity(WidgetIntents.getWeatherLoadIntent(context, false));
										dayEventClicked = true;
										break;
									}
								}
							}
							today.add(Calendar.DATE, 1);
						}
					}
				}
				if (!dayEventClicked) {
					onDayClicked(selectedDate);
				}
				host.invalidate();
			} else if (touchMoved && event.getAction() == MotionEvent.ACTION_MOVE) {
				// Movement beyond 3% of the shorter screen side turns the gesture into a drag; on
				// a 1080 by 1920 screen that is 32.4 px.
				final float touchDragLimit = Math.min(host.getScreenWidth(), host.getScreenHeight()) * 0.03f;
				final float dx = Math.abs(event.event.getX() - touchDownPoint.x);
				final float dy = Math.abs(event.event.getY() - touchDownPoint.y);
				if (dx > touchDragLimit || dy > touchDragLimit) {
					touchMoved = false;
				}
			} else {
				// Cancel and other actions end the pending tap.
				touchMoved = false;
			}
		}

		return super.dispatchTouch(event);
	}

	/**
	 * The strip is measured from the host screen width, not the part width: with cellHeight 130 it
	 * is the rightmost 227 px, from the row top down 227 px. findRowOffset gives the row top.
	 */
	private boolean isPhotoArea(TouchEvent event)
	{
		return host.getScreenWidth() - (int) (cellHeight * 1.75f) <= event.getLastX() &&
				event.getLastY() > findRowOffset(event.getLastX(), event.getLastY()) &&
				 event.getLastY() < findRowOffset(event.getLastX(), event.getLastY()) + (int)(cellHeight * 1.75f);
	}

	/**
	 * Same 227 px wide strip as isPhotoArea, but 2.25 cellHeight tall to cover the icon and its
	 * text lines.
	 */
	private boolean isWeatherArea(TouchEvent event)
	{
		return host.getScreenWidth() - (int)(cellHeight * 1.75f) <= event.getLastX() &&
				event.getLastY() > findRowOffset(event.getLastX(), event.getLastY()) &&
				 event.getLastY() < findRowOffset(event.getLastX(), event.getLastY()) + (int)(cellHeight * 2.25f);
	}

	/**
	 * Matches the dummy image's 2.1 cellHeight width, 273 px when cellHeight is 130.
	 */
	private boolean isEventArea(TouchEvent event)
	{
		return host.getScreenWidth() - (int)(cellHeight * 2.1f) <= event.getLastX() &&
				event.getLastY() > findRowOffset(event.getLastX(), event.getLastY()) &&
				 event.getLastY() < findRowOffset(event.getLastX(), event.getLastY()) + (int) (cellHeight * 2.25f);
	}

	// 写真タッチによる背景色変更用メソッド
	protected void onPhotoSelected(boolean bool, Calendar selectedPhotoDate)
	{
	}

	/**
	 * Lays out one day at rowOffset and returns its PointerState. With measure true, the calls
	 * guarded by !measure are skipped but the photo frame, bitmap and error frame are still drawn
	 * and thumbnail loading can still start. calcHeight holds the bottom of the right column, and
	 * drawWeatherPadding the width reserved for it so text wraps before it.
	 */
	private PointerState drawDay(Canvas canvas, Calendar date, Calendar today, float rowOffset, boolean measure)
	{
		// 今日の背景色を敷く
		if (DateUtil.isSameDay(date, today) && measure == false)
		{

			// Today is measured first so its background fill lies under the content drawn next;
			// the inner call has measure true, so it does not recurse again.
			final PointerState tempRow = drawDay(canvas, date, today, rowOffset, true);
			canvas.drawRect(0, rowOffset, getWidth(), rowOffset + tempRow.y, todayPaint);
		}

		final PointerState row = new PointerState();
		row.x = rowOffset;

		float y = rowOffset + cellPadding;

		// A Saturday counted as a holiday but with an empty holiday name gets the Saturday color,
		// any other holiday the holiday color, and all other days the weekday color.
		int color = weekdayColor;
		// 休日で祝日名がない土曜日は土曜日の色で表示する
		if (settings.isHoliday(date) && date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
				&& "".equals(settings.getHolidayName(date))) {
			color = saturdayColor;
		} else if (settings.isHoliday(date)) {
			color = holidayColor;
		}
		dayNumberPaint.setColor(color);
		weekdayPaint.setColor(color);

		// 数字
		final int dayOfMonth = tempCalendar.get(Calendar.DAY_OF_MONTH);

		final float dateHeight = (float) cellHeight * 0.56f;
		final float dateTextOffset = (float) cellHeight * 0.2f;
		// The day number is read from tempCalendar rather than from date.
		if (!measure) {
			canvas.drawText(Integer.toString(dayOfMonth), dateTextOffset, y + dateTextOffset + (dayNumberTextSize / 2), dayNumberPaint);
		}
		// 天気か写真のどちらかが入っているので高さに加算する
		int calcHeight = Integer.MIN_VALUE;
		// Integer.MIN_VALUE marks a right column that adds no height, so Math.max against bottom
		// ignores it when the separator is placed.
		int drawWeatherPadding = 0;
		int dummySize = (int) (this.cellHeight * 1.75f);
		boolean hasDummy = false;
		boolean hasPhoto = false;

		// With cellHeight 130 the dummy image is 273 px with a 32 px gap, starts 305 px from the
		// screen's right edge, and ends 248 px below y (273 / 1.1); 305 px is then reserved for
		// the column.
		if (!hasWeather && LocaleUtils.isJapanese() && DateUtil.isSameDay(date, today)) {

			final AppPrefs appPrefs = new AppPrefs(host.getContext().getApplicationContext());
			if (!appPrefs.getWeatherDummyFlag()) { // ダミー天気クリックフラグ
				hasDummy = true;
				final int padding = (int) this.cellHeight / 4;
				dummySize = (int) (this.cellHeight * 2.1f);
				final int startX = host.getScreenWidth() - (dummySize + padding);

				calcHeight = (int) (y + dummySize / 1.1F);

				if (!measure) { // true=測定モード,false＝描画モード
					final Drawable dummy = host.getContext().getApplicationContext().getResources()
							.getDrawable(R.drawable.list_wether_dummy);
					dummy.setBounds(startX, (int) y, (startX + dummySize), calcHeight);
					dummy.draw(canvas);
				}
				drawWeatherPadding = padding + dummySize;
			}
		}
		// 写真の表示
		if (hasDummy == false && PhotoSettingActivity.isPhotoSettingOn(host.getContext().getApplicationContext())) {

			// Thumbnails are 1.75 cellHeight wide, flush with the screen's right edge and half a
			// cellPadding below the row top.
			final int startX = host.getScreenWidth() - dummySize;
			final int startY = (int)(rowOffset + (cellPadding / 2));
			final int padding = (int) ((float) cellHeight * 0.1f);
			// 対象となる日付が今日か、行の位置が0でない時のみ処理を行う
			if (DateUtil.isSameDay(date, today) || rowOffset != 0) {

				// Photos are processed only for today or rows whose offset is not exactly 0, which
				// excludes drawChildren's measuring passes at offset 0.
				Bitmap cachedBitmap = null;
				if (!noPhotoDates.contains(Long.valueOf(date.getTimeInMillis()))) { // 写真がない日以外の時だけ処理を行う
					cachedBitmap = bitmapCache.get(Long.valueOf(date.getTimeInMillis()));
					if (cachedBitmap == null) { // DBから取得を試みる
						// Lookup order: memory cache, then the database favorite path keyed by
						// yyyyMMdd, then the first valid found image when that path is empty or
						// its file is gone, then the stored thumbnail, and finally background
						// creation. With no path at all the day goes into noPhotoDates.
						final CalendarDatabase db = CalendarDatabase.getInstance(context);
						final SimpleDateFormat dbFormat = new SimpleDateFormat("yyyyMMdd");
						// データベースでの日付保存形式に変換
						final String dateString = dbFormat.format(date.getTime());
						// 日付に対応するファイルパスをデータベースから取得する
						String filePath = db.getFavoritePath(dateString);
						// ファイルパスがないか、ファイルが存在しない場合は別の方法で探す
						if (!StringUtil.isNotEmpty(filePath) || StringUtil.isNotEmpty(filePath) && !new File(filePath).exists()) {
							filePath = FoundImageCache.findFirstValidPath(context, date.getTime());
						}
						if ((StringUtil.isNotEmpty(filePath))) {
							cachedBitmap = ImageCache.getBitmap(context, filePath, ImageSize.IMG_SIZE_THUMBNAIL);
							if (cachedBitmap == null) {
								// Requested thumbnail size: with cellHeight 130 that is 227 minus
								// 13 minus 26, 188 px.
								final int repuestSize = (int) (dummySize - padding - cellPadding);
								if (!pendingThumbPaths.contains(filePath) && !loadingDates.contains(date.getTimeInMillis())) { // 同じ画像の読み込みが重複しないようにする

									// Queued only when neither this path nor this day is already
									// waiting or loading, so one image is not loaded twice at
									// once.
									pendingThumbPaths.offer(filePath);
									pendingThumbDates.offer(Long.valueOf(date.getTimeInMillis()));
									// A new pool is made per request and shut down right after
									// execute, so its thread ends once the task finishes.
									final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, 3, 500, TimeUnit.MILLISECONDS, thumbnailQueue,
											new ThreadPoolExecutor.CallerRunsPolicy());
									threadPool.execute(new Runnable()
									{
										/**
										 * サムネイルの作成を別スレッドで実行する
										 */
										@Override
										public void run()
										{
											Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
											if (!pendingThumbPaths.isEmpty()) {

												// Each task takes whichever pair is at the head of
												// the queues, which may belong to an earlier request
												// than the one that started it.
												final String filePath = pendingThumbPaths.poll();
												final Long date = pendingThumbDates.poll();
												loadingDates.add(date);

												// サムネイルを作成してDB格納とキャッシュ格納を行う
												if (StringUtil.isNotEmpty(filePath) && date > 0) {
													final ThumbnailLoader loader = new ThumbnailLoader(ThumbnailSource.THUMB_SELF_DEC, context,
															repuestSize);
													Bitmap thumbnail;
													try {
														thumbnail = loader.createThumbnail(filePath, ThumbnailShape.THUMB_SHAPE_SQUARE);
													} catch (Exception e) {
														FlurryWrapper.logError("ListCalendar", "drawOrMeasureDay", e);
														e.printStackTrace();
														thumbnail = null;
													}
													// Success stores the thumbnail on disk through the
													// loader and in bitmapCache, and the invalidate
													// below redraws so drawDay finds it.
													if (thumbnail != null && thumbnail.getWidth() > 0
															&& thumbnail.getHeight() > 0) {
														loader.cacheThumbnail(filePath, thumbnail, ImageSize.IMG_SIZE_THUMBNAIL);
														bitmapCache.put(date, thumbnail);
													} else {
														// エラーとして記録し、再度読み込み待ちに戻す
														photoErrorDates.remove(date);
														photoErrorDates.add(date);
														pendingThumbPaths.offer(filePath);
														pendingThumbDates.offer(date);
													}

												} else {
													// ファイルパスがないのでエラーとして記録する
													photoErrorDates.remove(date);
													photoErrorDates.add(date);
												}
												host.invalidate();
											}
										}
									});
									threadPool.shutdown();
								}
							} else { // キャッシュが取得できた場合
								// A thumbnail already stored on disk is added to the memory cache
								// so later frames skip the lookup.
								bitmapCache.put(Long.valueOf(date.getTimeInMillis()), cachedBitmap);
							}
						} else {
							noPhotoDates.add(Long.valueOf(date.getTimeInMillis())); // 写真がない日
						}
					}

					// 画像が取得できている場合
					if (cachedBitmap != null) {
						// タップされた写真は枠を変化させる
						Drawable d = null;
						final int thumbSize = dummySize;
						// The touched frame is shown for one drawn frame because the non-measuring
						// pass clears selectedPhotoDate.
						if (selectedPhotoDate != null && DateUtil.isSameDay(date, selectedPhotoDate)) {
							d = host.getDrawable2(R.drawable.list_photo_frame_touch);
							if (!measure) {
								selectedPhotoDate = null;
							}
						} else {
							d = host.getDrawable2(R.drawable.list_photo_frame_default);
						}
						d.setBounds(startX - padding, startY - padding, (int) (startX + thumbSize - cellPadding), (int) (startY + thumbSize + padding - cellPadding));
						d.draw(canvas);
						canvas.drawBitmap(cachedBitmap, startX, startY, null);
						// A photo reserves its width but leaves calcHeight at MIN_VALUE, so the
						// thumbnail does not make the row taller.
						drawWeatherPadding = dummySize + ((int) cellHeight / 4);
						calcHeight = Integer.MIN_VALUE;
						hasPhoto = true;
					} else {// 画像が取得できなかった場合
						if (photoErrorDates.contains(Long.valueOf(date.getTimeInMillis()))) {
							final Drawable imgnull = host.getDrawable2(R.drawable.list_photo_thumbnail_error_default);
							imgnull.setBounds(startX - padding, startY - padding, (int) (startX + dummySize - cellPadding), (int) (startY + dummySize + padding - cellPadding));
							imgnull.draw(canvas);
							drawWeatherPadding = dummySize + ((int) cellHeight / 4);
							calcHeight = Integer.MIN_VALUE;
							hasPhoto = true;
						} else {
							calcHeight = Integer.MIN_VALUE;
							drawWeatherPadding = 0;
						}
					}
				}
				else {
					calcHeight = Integer.MIN_VALUE;
					drawWeatherPadding = 0;
				}
			} else {
				calcHeight = Integer.MIN_VALUE;
				drawWeatherPadding = 0;
			}
		}
		if (!hasPhoto && !hasDummy) {
			if (hasWeather) {
				// The weather column appears only when neither a photo nor the dummy image is
				// present, and only for days 0 to 6 counted from today.
				final int weatherIndex = findWeatherIndex(today);
				if( weatherIndex < 0) {
					calcHeight = Integer.MIN_VALUE;
					drawWeatherPadding = 0;
				} else {
					if (weatherIcons[weatherIndex] != null) {
						final int padding = (int) this.cellHeight / 4;
						final int textLineInterval = padding / 2;
						// With cellHeight 130 the icon is 227 px, starts 259 px from the screen's
						// right edge, and its box ends 139 px below y (227 / 1.63).
						final int weatherSize = (int) (this.cellHeight * 1.75f);
						final int startX = host.getScreenWidth() - (weatherSize + padding);

						calcHeight = (int) (y + weatherSize / 1.63);

						if (!measure) { // true=測定モード,false＝描画モード
							weatherIcons[weatherIndex].setBounds(startX, (int) y, (startX + weatherSize), calcHeight);
							weatherIcons[weatherIndex].draw(canvas);
						}
						// A forecast adds two right-aligned text lines under the icon: the rain
						// label, then the percent sign and rain value, with temperature text in a
						// column further left.
						if (weatherForecasts[weatherIndex] == null) {
							drawWeatherPadding = weatherSize + padding;
						} else {
							final Paint paint = new Paint();
							// Small and large text sizes are 1/8.15 and 1/4 of the icon size: 27
							// and 56 px for a 227 px icon.
							final int tempTextoffset = (int) (weatherSize / 8.15f); // 小さい文字のサイズ
							final int tempTextMaxTextSize = weatherSize / 4;
							final Paint maxTextToMeasurePaint = new Paint();
							maxTextToMeasurePaint.setTextSize(tempTextMaxTextSize);

							final Rect boundsRain = new Rect();
							final Rect boundsMaxText = new Rect();
							paint.setColor(this.context.getResources().getColor(R.color.schedule_recommend_weather_rain)); // 降水確率
							paint.setTextSize(tempTextoffset);
							paint.setAntiAlias(true);
							paint.getTextBounds("降水確率", 0, "降水確率".length(), boundsRain);
							maxTextToMeasurePaint.getTextBounds("降水確率", 0, "降水確率".length(), boundsMaxText);
							int calcHeightRain = boundsRain.width();
							// The first baseline sits one large-text label height below the icon
							// box; the second adds the percent sign's large-text height plus half
							// the padding.
							final int firstLineY = boundsMaxText.height() + calcHeight; // 1行目のy座標

							if (!measure) {
								canvas.drawText("降水確率", host.getScreenWidth() - boundsRain.width() - padding, firstLineY, paint);
							}
							final String percentJP = this.context.getString(R.string.weather_rain_pertentage); // %

							paint.setTextSize(tempTextoffset);
							paint.getTextBounds(percentJP, 0, percentJP.length(), boundsRain);
							maxTextToMeasurePaint.getTextBounds(percentJP, 0, percentJP.length(), boundsMaxText);
							calcHeight = boundsMaxText.height() + firstLineY + textLineInterval; // 2行目のy座標
							final int calcHeightRainPercenttext = boundsRain.width();

							if (!measure) {
								canvas.drawText(percentJP, host.getScreenWidth() - calcHeightRainPercenttext - padding, calcHeight, paint);
							}
							final String rainPercent = weatherForecasts[weatherIndex].getIconUrl();
							paint.setTextSize(tempTextMaxTextSize);
							paint.getTextBounds(rainPercent, 0, rainPercent.length(), boundsRain);
							if (!measure) {
								canvas.drawText(rainPercent, host.getScreenWidth() - ((float) calcHeightRainPercenttext * 1.2f) - boundsRain.width() - padding,
										calcHeight, paint);
							}
							// 降水確率の表示幅に応じて温度のx座標をずらす
							if ((float) calcHeightRainPercenttext * 1.2f + boundsRain.width() > calcHeightRain) {
								// The temperature column is shifted left by the wider of the rain
								// label and the percent sign plus value, the latter widened by 1.2
								// for spacing.
								calcHeightRain = (int) ((float) calcHeightRainPercenttext * 1.2f + boundsRain.width());
							}

							final String celcius = this.context.getString(R.string.weather_degrees_celcius);

							paint.setTextSize(tempTextoffset);
							paint.setColor(this.context.getResources().getColor(R.color.schedule_recommend_weather_max));
							paint.getTextBounds(celcius, 0, celcius.length(), boundsRain);
							final int calcHeightCelcius = boundsRain.width();
							if (!measure) {
								canvas.drawText(celcius, host.getScreenWidth() - calcHeightRain - boundsRain.width() - padding * 1.5f, firstLineY, paint);
							}
							// The first line shows getMinTemp's text and the second getMaxTemp's
							// text, each followed by its own degree sign.
							final String temperatureJP = weatherForecasts[weatherIndex].getMinTemp();
							paint.setTextSize(tempTextMaxTextSize);
							paint.getTextBounds(temperatureJP, 0, temperatureJP.length(), boundsRain);
							if (!measure) {
								canvas.drawText(temperatureJP, host.getScreenWidth() - calcHeightRain - boundsRain.width() - padding * 1.5f
										- ((float) calcHeightCelcius * 1.2f), firstLineY, paint);
							}
							final String celcius2 = this.context.getString(R.string.weather_degrees_celcius);

							paint.setTextSize(tempTextoffset);
							paint.setColor(this.context.getResources().getColor(R.color.schedule_recommend_weather_min));
							paint.getTextBounds(celcius2, 0, celcius2.length(), boundsRain);
							final int calcHeightCelcius2 = boundsRain.width();
							if (!measure)
							{
								canvas.drawText(celcius2, host.getScreenWidth() - calcHeightRain - boundsRain.width() - padding * 1.5f, calcHeight, paint);
							}
							final String temperatureJP2 = weatherForecasts[weatherIndex].getMaxTemp();
							paint.setTextSize(tempTextMaxTextSize);
							paint.getTextBounds(temperatureJP2, 0, temperatureJP2.length(), boundsRain);
							if (!measure)
							{
								canvas.drawText(temperatureJP2, host.getScreenWidth() - calcHeightRain - boundsRain.width() - padding * 1.5f
										- ((float) calcHeightCelcius2 * 1.2f), calcHeight, paint);
							}
							drawWeatherPadding = weatherSize + padding;
						}

					} else {
						drawWeatherPadding = 0;
						calcHeight = Integer.MIN_VALUE;
					}
				}
			} else {
				if (!hasDummy) {
					calcHeight = Integer.MIN_VALUE;
					drawWeatherPadding = 0;
				}
			}
		}

		// With cellHeight 130 the weekday baseline lies 26 + 72.8 + 49.92 px below the row top.
		final float weekdayGap = (float) this.cellHeight * 1.2f * 0.32f;
		y = y + dateHeight + weekdayGap;
		float textlinewidth = (float) this.cellHeight * 0.25f;
		// 曜日
		if (!measure) { // true=測定モード,false＝描画モード
			final int weekdayIndex = tempCalendar.get(Calendar.DAY_OF_WEEK) - 1;
			canvas.drawText(weekdayNames.getString(weekdayIndex), textlinewidth, y, weekdayPaint);
		}
		// 予定の表示
		final Schedules schedules = Schedules.getDay(context, tempCalendar.getTime());

		// Schedules may be null for a day with no record, and the event column starts two
		// cellPaddings below the row top, independent of the date column.
		final float subjectHeight = subjectPaint.descent() - subjectPaint.ascent();
		final float subjectSmallHeight = subjectSmallPaint.descent() - subjectSmallPaint.ascent();
		final float memoHeight = memoPaint.descent() - memoPaint.ascent();

		final float gap = rowPadding * 0.5f;

		float tempLineYLoop = cellPadding * 2.0f + rowOffset;
		final float tempWidth = rowPadding;

		// A holiday name takes one stamp-sized line plus a gap above the events.
		if (!"".equals(settings.getHolidayName(tempCalendar))) {
			if (!measure) // 祝日アイコン＋祝日名の表示
			{
				final Drawable fountain = host.getDrawable2(R.drawable.stamp_syukujitu);
				fountain.setBounds((int) dateX, (int) tempLineYLoop, (int) (dateX + rowPadding), (int) (rowPadding + tempLineYLoop));
				fountain.draw(canvas);
				canvas.drawText(settings.getHolidayName(tempCalendar), dateX + rowPadding + textGap, tempLineYLoop + tempWidth - holidayPaint.descent(), holidayPaint);
			}
			tempLineYLoop = tempLineYLoop + rowPadding + gap;
		}
		float bottom;
		if (schedules != null && schedules.getSchedules().size() > 0) {
			for (final EventRecord event : schedules) {
				if (event != null) {
					// If several events share a category, the last one on this day wins;
					// createStampView reads this y.
					row.values.put(event.getCategory(), tempLineYLoop);

					// A stamp fills a rowPadding square at dateX, and the title moves right past
					// it.
					float titleX = dateX;
					final Stamp stamp = event.getStamp();
					if (stamp != null) {
						if (!measure) {

							if (stamp.isCustom())
							{
								final Drawable stampDrawable = stamp.getDrawable(host.getContext().getApplicationContext(), false);
								stampDrawable.setBounds((int) titleX, (int) tempLineYLoop, (int) (rowPadding + titleX), (int) (rowPadding + tempLineYLoop));
								stampDrawable.draw(canvas);
							} else {
								final Drawable stampThumbnail = stamp.getThumbnail(false);
								stampThumbnail.setBounds((int) titleX, (int) tempLineYLoop, (int) (rowPadding + titleX), (int) (rowPadding + tempLineYLoop));
								stampThumbnail.draw(canvas);
							}
						}
						titleX += rowPadding + textGap;
					}

					// The time line shows the start, or start and end when an end time is set; a
					// non-empty title then moves down one text size plus 3 px.
					if (event.isStartTimeSet()) {
						final String displayTime;
						synchronized (timeFormat) {
							// 終了時刻が指定されている場合は期間を表示する
							if (event.getEndCalendar() != null && event.isEndTimeSpecified()) {
								displayTime = DateUtil.formatTime(event.getStartCalendar().getTime(), null) + " \u301c "
										+ DateUtil.formatTime(event.getEndCalendar().getTime(), event);
							} else {
								displayTime = DateUtil.formatTime(event.getStartCalendar().getTime(), null);
							}
						}

						if (!measure) {
							canvas.drawText(displayTime, titleX, tempLineYLoop + tempWidth - subjectPaint.descent(), subjectPaint);
						}
						final String eventTitle = event.getTitle();
						if (eventTitle != null && eventTitle.length() > 0) {
							tempLineYLoop += subjectPaint.getTextSize() + 3.0f;
						}
					}

					// タイトルは12文字以上の場合、UTF-8で24バイトまで表示する
					String detailText = "";
					// The 24-byte limit only lengthens a title beyond 12 characters: 30 one-byte
					// characters show 24, while 12 three-byte characters are already 36 bytes, so
					// the loop stops at once and keeps those 12.
					final String title = event.getTitle();
					if (title != null && !title.equals("")) {
						detailText = title.substring(0, Math.min(title.length(), 12));
						if (title.length() > 12) {
							int counter = 12;
							while (counter <= title.length()) {
								try {
									final int len = title.substring(0, counter).getBytes("UTF-8").length;
									if (len <= 24) {
										detailText = title.substring(0, counter);
									}
									if (len >= 24) {
										break;
									}
								} catch (final UnsupportedEncodingException e) {
									FlurryWrapper.logError("ListCaendar", "drawOrMeasureDay", e);
									e.printStackTrace();
								}
								counter++;
							}
						}
						//描画の時
						if (!measure) {
							// The wrap width excludes the event column's left start and the right
							// column plus 3 px.
							CanvasHelper.drawWrappedText(canvas, detailText, titleX, tempLineYLoop + tempWidth - subjectSmallPaint.getTextSize(), getWidth()
									- textStartX - (drawWeatherPadding + 3), subjectSmallPaint.getTextSize(), subjectSmallPaint);
						}
						titleX += subjectSmallPaint.measureText(detailText) + textGap;
					}
					final boolean isExternalIconShown = settings.isExternalIconShown();
					if ((isExternalIconShown)) {
						// The icon is chosen from the event's reminder offset and drawn 0.6
						// rowPadding wide after the title.
						final Drawable externalIcon = host.getDrawable2(IconResolver.getIconResource(event.getReminderOffset()));
						if (externalIcon != null) {
							final float width = 0.6f * tempWidth;
							final float height = subjectSmallPaint.descent() - subjectSmallPaint.ascent();
							CanvasHelper.drawByWidth(canvas, externalIcon, titleX, tempLineYLoop + tempWidth - width - (height - width) / 2.0f, width);
						}
					}

					// The next line starts below the wrapped title height plus 3 px or one
					// rowPadding, whichever is larger.
					final float subjectBottom = CanvasHelper.measureWrappedHeight(subjectSmallPaint, detailText, getWidth() - textStartX
							- (3 + drawWeatherPadding), subjectSmallHeight) + 3.0f;
					float tempYcheck = tempLineYLoop;
					if (subjectBottom > tempWidth)
					{
						tempYcheck = subjectBottom + tempYcheck;
					} else {
						tempYcheck = tempYcheck + tempWidth;
					}

					final String content = event.getContent();
					if (content != null && !content.equals("")) {
						// Memo text sits under a divider line and is split on newlines, each line
						// wrapped and its height added to the row.
						final Drawable d = memoLine.getDrawable(host.getResources());
						final int newY = (int) (tempYcheck + rowPadding * 0.1f);
						if (!measure) {
							CanvasHelper.drawByHeight(canvas, d, textStartX, newY, getWidth() - textStartX - rowPadding * 0.3f - (drawWeatherPadding + 3));
						}
						tempYcheck = newY + rowPadding * 0.1f;

						final String[] tempStr = content.split("\\n");
						for (final String line : tempStr) {
							if (!measure) {
								CanvasHelper
										.drawWrappedText(canvas, line, textStartX, tempYcheck, getWidth() - textStartX - (drawWeatherPadding + 3), memoHeight, memoPaint);
							}
							tempYcheck = tempYcheck + CanvasHelper.measureWrappedHeight(memoPaint, line, getWidth() - textStartX - (3 + drawWeatherPadding), memoHeight);
						} // 改行ごとに行を描画する
					}
					tempLineYLoop = tempYcheck + gap;
				}
			}

			// The row ends at whichever is lower, the weekday area or the last event.
			bottom = Math.max(y + weekdayGap, tempLineYLoop);
		} else {
			bottom = y + weekdayGap;
		}
		// Rounded up so adjacent rows do not overlap by a fraction of a pixel.
		final int separatorTop = (int) Math.ceil(Math.max(bottom, calcHeight) + cellPadding);
		final Resources resources = host.getResources();
		final Drawable d = daySeparator.getDrawable(resources);
		// The separator keeps the drawable's aspect ratio at full width: a 720 by 6 drawable at
		// width 1080 becomes 9 px tall.
		final int separatorHeight = (int) Math.ceil(getWidth() * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		if (!measure) {
			d.setBounds(0, separatorTop, (int) getWidth(), separatorTop + separatorHeight);
			d.draw(canvas);
		}
		// The row height runs from the row top to the bottom of its separator, so the next row
		// begins exactly there.
		row.y = separatorTop + separatorHeight - rowOffset;
		// ドラッグ中の日付に影をつける
		final Date shadeDate = touchedDate;
		if (!measure && shadeDate != null && shadeDate.getTime() == date.getTimeInMillis())
		{
			shadePaint.setARGB(64, 0, 0, 0);
			shadePaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, rowOffset, getWidth(), rowOffset + row.y, shadePaint);
		}
		return row;
	}

	@Override
	protected void drawChildren(Canvas canvas) {
		final Calendar today = Calendar.getInstance();
		final List<PointerState> rows = new ArrayList<PointerState>();
		canvas.drawRGB(255, 255, 255); // 背景色
		// vibrationDate ends as the last day whose top was above the part, or startDate when none
		// was, and is passed once per frame to vibrateFor.
		long vibrationDate = startDate.getTimeInMillis();
		tempCalendar.setTimeInMillis(vibrationDate);
		final float initialOffset = scrollOffset;
		// Draws forward until a row top reaches the bottom; a row that ends above the top moves
		// startDate and scrollOffset to the following row, so the next frame starts at the first
		// visible day.
		float rowOffset = initialOffset;
		// 画面下まで各日を描画する
		while (rowOffset < getHeight()) {
			if (rowOffset < 0) {
				vibrationDate = tempCalendar.getTimeInMillis();
			}
			final PointerState row = drawDay(canvas, tempCalendar, today, rowOffset, false);
			rows.add(row);
			final float nextDateOffset = row.y + rowOffset; //次の日
			if (nextDateOffset < 0) {
				scrollOffset = rowOffset;
				startDate.setTimeInMillis(tempCalendar.getTimeInMillis());
			}
			tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
			rowOffset = nextDateOffset;
		}

		// 上に空きがある場合は前の日を描画する
		if (initialOffset > 0) {
			// When scrolling leaves space above, earlier days are measured, drawn upward and
			// prepended until one crosses the top: with 100 px open and a 300 px previous day,
			// startDate moves back one day and scrollOffset becomes -200.
			tempCalendar.setTimeInMillis(startDate.getTimeInMillis());
			float y = initialOffset;
			do {
				tempCalendar.add(Calendar.DAY_OF_MONTH, -1);
				y -= drawDay(canvas, tempCalendar, today, 0, true).y;
				final PointerState row = drawDay(canvas, tempCalendar, today, y, false);
				rows.add(0, row);
			} while (y > 0);

			startDate.setTimeInMillis(tempCalendar.getTimeInMillis());
			vibrationDate = tempCalendar.getTimeInMillis();
			scrollOffset = y;
		}
		host.vibrateFor(vibrationDate);

		// Hit tests use these rows until the next draw.
		dayRows = rows;
	}

	@Override
	protected void scrollBy(float dx, float dy)
	{
		// Only vertical movement matters; drawChildren turns the offset back into a start day and
		// offset.
		scrollOffset += dy;
		host.invalidate();
	}

	private Calendar findCalendarAt(float x, float y)
	{
		// Counts the rows whose following row begins at or above y and adds that many days to
		// startDate; x is ignored. With row tops 0, 300, 520 and y 400 the result is startDate
		// plus one; with no rows it is startDate.
		final List<PointerState> rows = dayRows;
		final Calendar beginningDate = (Calendar) startDate.clone();
		final int n = rows.size();
		for (int i = 0; i + 1 < n; i++) {
			if (y < rows.get(i + 1).x) {
				break;
			}
			beginningDate.add(Calendar.DAY_OF_MONTH, 1);
		}

		return beginningDate;
	}

	private int findRowOffset(float x, float y)
	{
		// Same walk as findCalendarAt, returning the top of the row containing y; for a point in
		// the first row, or with no rows, it returns 0 rather than that row's top.
		final List<PointerState> rows = dayRows;
		float beginningDate = 0;
		final int n = rows.size();
		for (int i = 0; i + 1 < n; i++) {
			if (y < rows.get(i + 1).x) {
				break;
			}
			beginningDate = rows.get(i + 1).x;
		}

		return (int) beginningDate;
	}

	/**
	 * 天気の取得
	 * 
	 * @param context
	 * @param isWidget
	 */
	public static void updateWeather(Context context, boolean isWidget) {
		// Only an exact Japan or Japanese default locale uses weather. A non-widget call reloads
		// unless all seven slots are filled, the cached code is empty or equals the current loaded
		// one, and the setting is unchanged. A widget call reloads whenever an area code exists.
		if (Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())) {
			final String code = WeatherManager.getEnabledSetting(context, "code"); // 天気設定の地域コード
			if (!WeatherSettingActivity.isWeatherUsed(context)) {
				hasWeather = false;
				weatherSettingEnabled = WeatherSettingActivity.isWeatherUsed(context);
			} else {
				boolean needsLoadWeather = true;
				if (!isWidget) {
					if (weatherForecasts[0] != null
							&& weatherForecasts[1] != null
							&& weatherForecasts[2] != null
							&& weatherForecasts[3] != null
							&& weatherForecasts[4] != null
							&& weatherForecasts[5] != null
							&& weatherForecasts[6] != null
							) {
						// 地域コードと天気設定が前回と変わっていなければ読み込まない
						if ((cachedWeatherCode == null || cachedWeatherCode.length() <= 0
								|| cachedWeatherCode.equals(code) && weatherCodeLoaded)
								&& weatherSettingEnabled == WeatherSettingActivity.isWeatherUsed(context)) {
							needsLoadWeather = false;
						}
					}
				} else if (code == null || code.length() <= 0) {
					needsLoadWeather = false;
				}
				if (!needsLoadWeather) {
					if (code == null || code.length() <= 0) {
						// 地域コードがない場合はリセットする
						hasWeather = false;
						// A skipped load with no area code empties both arrays, so no stale
						// weather stays visible.
						weatherForecasts[0] = null;
						weatherForecasts[1] = null;
						weatherForecasts[2] = null;
						weatherForecasts[3] = null;
						weatherForecasts[4] = null;
						weatherForecasts[5] = null;
						weatherForecasts[6] = null;
						weatherIcons[0] = null;
						weatherIcons[1] = null;
						weatherIcons[2] = null;
						weatherIcons[3] = null;
						weatherIcons[4] = null;
						weatherIcons[5] = null;
						weatherIcons[6] = null;
					}
					weatherSettingEnabled = WeatherSettingActivity.isWeatherUsed(context);
				} else {
					cachedWeatherCode = code;
					weatherCodeLoaded = true;
					// 今日から7日分の天気を読み込む
					final Calendar today = Calendar.getInstance();
					// Each slot asks for one day as strings with a 1-based month: from January 30,
					// slot 2 asks for month "2", day "1". A failed load gets a placeholder
					// forecast and the default icon so the slot is never null afterwards.
					for (int i = 0; i < 7; i++) {
						final String year = String.valueOf(today.get(Calendar.YEAR));
						final String month = String.valueOf(today.get(Calendar.MONTH) + 1);
						final String day = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
						weatherForecasts[i] = WeatherManager.loadWeather(context, year, month, day);
						hasWeather = true;
						if (weatherForecasts[i] == null) {
							weatherForecasts[i] = new WeatherForecast("0000", "00", "00", "---", "---", "--", "", ""); // 取得に失敗した場合の代替
							weatherIcons[i] = context.getResources().getDrawable(WeatherForecast.getDefaultIconResId()); // アイコンもないので代替
						} else {
							weatherIcons[i] = context.getResources().getDrawable(weatherForecasts[i].getWeatherIconResId());
						}
						today.add(Calendar.DAY_OF_MONTH, 1);
					}
					weatherSettingEnabled = WeatherSettingActivity.isWeatherUsed(context);
				}
			}
		} else {
			hasWeather = false;
			return;
		}
	}

	// 天気のindexを取得する
	private int findWeatherIndex(Calendar today)
	{
		// Returns how many days tempCalendar lies after today, 0 to 6, or -1 when outside that
		// range.
		final Calendar tempCal = (Calendar) today.clone();
		for (int i = 0; i < 7; i++) {
			final int year = tempCal.get(Calendar.YEAR);
			final int month = tempCal.get(Calendar.MONTH) + 1;
			final int day = tempCal.get(Calendar.DAY_OF_MONTH);
			if (year == tempCalendar.get(Calendar.YEAR) && month == tempCalendar.get(Calendar.MONTH) + 1
					&& day == tempCalendar.get(Calendar.DAY_OF_MONTH)) {
				return i;
			}
			tempCal.add(Calendar.DATE, 1);
		}
		return -1;
	}

	/**
	 * キャッシュのサムネとかをクリア
	 */
	public static void clearPhotoCaches()
	{
		// bitmapCache stays null until the first instance is constructed.
		if (bitmapCache != null) {
			bitmapCache.evictAll();
		}
		if (loadingDates != null) {
			loadingDates.clear();
		}
		if (pendingThumbPaths != null) {
			pendingThumbPaths.clear();
		}
		if (pendingThumbDates != null) {
			pendingThumbDates.clear();
		}
	}

	/**
	 * Hook run when the dummy weather image is tapped for the first time; empty here.
	 */
	public void onUpdate()
	{
	}
}
