/*
 * Draws a vertically scrolling month grid of seven-day rows starting at baseCalendar. Each cell
 * shows a day number, a background chosen by its place in the month and its holiday status, and up
 * to four event or holiday stamps in a 2×2 layout. drawChildren renders into a cached bitmap; when
 * only the scroll offset changed, it copies the previous bitmap, shifted, onto a second one,
 * redraws just the exposed rows and swaps the two. scrollBy folds whole rows of scrolling into
 * baseCalendar as weeks, so getDateAt, getCellIndex and getStampPosition all map coordinates from
 * the same base and a sub-row offset. Touch handling turns a short tap into a date selection and a
 * 500 ms press on a stamp into onStampTapped, and dropStamp saves a dragged event at a new day and
 * quadrant.
 */
package com.privinex.calendar.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.DayChangeListener;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.stamp.StampHolidays;
import com.privinex.calendar.theme.Theme;
import com.privinex.calendar.util.DateUtil;
import com.privinex.calendar.util.DebugLog;
import com.privinex.calendar.util.ImageLoader;
import com.privinex.calendar.util.StampEventSettings;
import com.privinex.calendar.util.StampHolidaySettings;

import java.util.Calendar;
import java.util.Date;

/**
 * スクロール可能な月表示グリッド
 */
class CalendarGridView extends InertialDragPart {

	/** 高速化のためにグリッドの描画をキャッシュしている */
	private Bitmap frontBitmap;
	
	/** スクロール時の差分描画に使う、もう一枚のキャッシュ */
	private Bitmap backBitmap;
	
	/** キャッシュ位置の行方向オフセット */
	private float scrollOffset;
	
	/** キャッシュに保存している期間(ms) */
	private long cacheSpanMillis;
	
	/** 描画中の日付を進めるための一時変数 */
	private final Calendar drawCalendar = Calendar.getInstance();
	
	/** キャッシュ作成時の基準日 */
	private final Calendar bitmapCalendar = Calendar.getInstance();
	
	/** キャッシュを無効化するフラグ */
	private boolean cacheInvalid = true;
	
	/** キャッシュに保存した今日の日付*/
	private final Calendar todayCalendar = Calendar.getInstance();
	
	/** セル内のスタンプの大きさの比率 */
	private final float ratio;
	
	/** スタンプ描画用のペイント */
	private final Paint paint = new Paint();

	/** 日付背景のカラーフィルタ */
	private int[] colorFilters = {0,0,0,0};

	/** コンテキスト */
	private final Context context;

	/** 月の初日の日付背景 */
	private final Drawable firstDayBoldDrawable;

	/** 月の最初の週の日付背景 */
	private final Drawable firstDayDrawable;

	/** 通常の日付背景 */
	private final Drawable dayDrawable;

	/** 選択中の月の初日の日付背景 */
	private final Drawable firstDayBoldTouchDrawable;

	/** 選択中の月の最初の週の日付背景 */
	private final Drawable firstDayTouchDrawable;

	/** 選択中の通常の日付背景 */
	private final Drawable dayTouchDrawable;

	/** 8日の日付背景 */
	private final Drawable dodDrawable;
	
	/** 選択中の8日の日付背景 */
	private final Drawable dodTouchDrawable;

	/** 表示の基準日 */
	private final Calendar baseCalendar;

	/** 設定 */
	private Settings2 dataSource;

	/** スタンプ祝日の設定 */
	private StampHolidaySettings stampSettings;

	/** スタンプイベントの設定 */
	private StampEventSettings stampRecord;

	/** このビューを持つ CalendarView */
	final CalendarView controller;
	
	/** このビューをタッチ開始したかどうか（タップ判定のため）*/
	private boolean touchPending;
	
	/** スクロール位置 */
	private float scrollPosition;
	
	/** セルの幅 */
	private final float cellWidth;
	
	/** セルの高さ */
	private final float cellHeight;
	
	/** 1行の、スタンプを表示しない上部分の高さ */
	private final float headerHeight;
	
	/** セルの幅の1/2 */
	private final float halfCellWidth;
	
	/** スタンプ用の行の高さ */
	private final float rowHalfHeight;
	
	/** セル内に描く日付表示用のペイント */
	private final Paint headerPaint;
	
	/** 日付表示のテキストサイズ */
	private float headerTextSize;
	
	/** 現在移動（ドラッグ）している予定を囲む枠を描くための日時 */
	private Date movingDate;
	
	/** 現在移動（ドラッグ）している予定を囲む枠を描くためのセル位置 */
	private int movingCell;

	/**
	 * コンストラクタ
	 * @param controller
	 * @param context
	 * @param parent
	 * @param baseCalendar
	 */
	public CalendarGridView(CalendarView controller, Context context, PartHost parent,
			Calendar baseCalendar, Settings2 settings2) {
		super(parent);
		this.controller = controller;
		// Stamps take 80% of half a cell width; drawDay multiplies halfCellWidth by this ratio.
		ratio = 0.8f;
		colorFilters = new int[]{0,0,0,0};
		this.context = context;
		final Resources resources = context.getResources();

		firstDayBoldDrawable = parent.getDrawable2(R.drawable.month_day_first_2);
		firstDayDrawable	= parent.getDrawable2(R.drawable.month_day_first);
		dayDrawable			= parent.getDrawable2(R.drawable.month_day);

		firstDayBoldTouchDrawable = parent.getDrawable2(R.drawable.month_day_first_2_touch);
		firstDayTouchDrawable = parent.getDrawable2(R.drawable.month_day_first_touch);
		dayTouchDrawable	= parent.getDrawable2(R.drawable.month_day_touch);

		dodDrawable 		= parent.getDrawable2(R.drawable.month_day_dod);
		dodTouchDrawable	= parent.getDrawable2(R.drawable.month_day_dod_touch);

		// Cloned so that the add calls the grid later makes on its base never change the caller's
		// Calendar.
		this.baseCalendar = (Calendar) baseCalendar.clone();
		dataSource = settings2;
		stampSettings = new StampHolidaySettings(parent.getContext());
		stampRecord = new StampEventSettings(parent.getContext());

		int[] colorsArray = Theme.getTheme(dataSource.getTheme()).weekdayBgColors;
		// Subtracting 0x1f1f1f from an opaque color lowers its red, green and blue bytes by 0x1f
		// each; index 1 lowers only red and green, index 2 only green and blue, and index 3 is
		// used as is. drawDay uses index 0 for ordinary days, 1 for unnamed Saturday holidays, 2
		// for other holidays and 3 for today.
		colorFilters[0] = resources.getColor(colorsArray[0]) - 0x1f1f1f;
		colorFilters[1] = resources.getColor(colorsArray[1]) - 0x1f1f00;
		colorFilters[2] = resources.getColor(colorsArray[2]) - 0x1f1f;
		colorFilters[3] = resources.getColor(colorsArray[3]);
		touchPending = false;
		scrollPosition = 0f;
		
		// The width is split into seven equal cells, rounded up, e.g. 640 → ceil(91.43) = 92. The
		// height keeps the day drawable's aspect ratio, headerHeight reserves 28/91 of the width
		// (about 28.3 for 92) for the day number, and the rest is split into two stamp rows.
		cellWidth = (float) Math.ceil(getWidth() / 7f);
		cellHeight = cellWidth * dayDrawable.getIntrinsicHeight() / dayDrawable.getIntrinsicWidth();
		headerHeight = cellWidth * 28f / 91f;
		halfCellWidth = cellWidth / 2f;
		rowHalfHeight = (cellHeight - headerHeight) / 2f;
		headerPaint = new Paint();
		headerPaint.setTypeface(controller.typeface);
		headerPaint.setAntiAlias(true);
		headerPaint.setColor(resources.getColor(R.color.header_text_1));
		// drawDay also uses this size as the text baseline offset from the cell top, so both move
		// together.
		headerTextSize = 27f;
		headerPaint.setTextSize(headerTextSize);

		// On the device reporting this name the size drops to 22; headerTextSize is updated as
		// well, so the baseline follows.
		if (Build.DEVICE.equals("icx1227")) {
			headerTextSize = headerTextSize - 5f;
			headerPaint.setTextSize(headerTextSize);
		}

		// 予定データの変更通知を受けて再描画する
		Schedules.addDayListener(new DayChangeListener() {			
			@Override
			public void onDayChanged(Schedules d) {
				// Any schedule change marks the cache stale, so the next frame repaints every row
				// instead of reusing the bitmap.
				invalidateGrid();
			}
		});
	}


	@Override
	public float getWidth() {
		// Caps the grid at 640 pixels wide; the cell size and both cached bitmaps are derived from
		// this value.
		return Math.min(640, host.getScreenWidth());
	}

	@Override
	public float getHeight() {
		// Scales the base height by the same factor as the width, keeping the part's aspect ratio
		// when the screen is wider than 640.
		return getWidth() * super.getHeight() / super.getWidth();
	}


	// -----------------------------------------------------------------------------------------------------
	// カレンダー描画関連
	// -----------------------------------------------------------------------------------------------------

	/**
	 * カレンダー表示を即時再描画します。
	 */
	final void invalidateGrid() {
		// The flag makes drawChildren redraw all rows into the cache on the next frame rather than
		// shifting the previous bitmap.
		cacheInvalid = true;
		host.invalidate();
	}
	

	/**
	 * 現在の表示位置の日付を取得します。
	 * @return　表示位置の日時
	 */
	public Calendar getBaseCalendar() {
		return baseCalendar;
	}
	
	/**
	 * 月表示の基準となる日付を指定します。
	 * 現在の表示位置は維持されます。
	 * @param baseCalendar セットする日時
	 */
	public void setBaseCalendar(Calendar baseCalendar) {
		// Copies the instant into the existing field instead of replacing it, so holders of
		// getBaseCalendar's result see the change; clearing the time keeps day differences whole.
		this.baseCalendar.setTimeInMillis(baseCalendar.getTimeInMillis());
		DateUtil.clearTime(this.baseCalendar);
		invalidateGrid();
	}
	
	/**
	 * 表示位置を移動します。
	 * @param cal 移動先の日時
	 */
	public void moveToDate(Calendar cal) {
		reset();
		// A zero offset puts the base row flush with the top, so the week holding cal becomes the
		// first visible row.
		scrollPosition = 0f;
		setSelectedDate(cal);
		
		Calendar newBase = (Calendar) cal.clone();
		// The current base's weekday is passed so that the new first column stays the same weekday
		// as before.
		DateUtil.alignToWeekStart(newBase, baseCalendar.get(Calendar.DAY_OF_WEEK));
		setBaseCalendar(newBase);
		
		invalidateGrid();
	}
	
	/**
	 * 基準日の6日後を DateUtil.shiftMonth(…, 1) で調整した日付に移動します。
	 */
	public void moveToNextPeriod() {
		Calendar newCal = (Calendar) baseCalendar.clone();
		// Starts six days after the base, the last day of the first row, before
		// DateUtil.shiftMonth adjusts it; moveToDate then selects the result and aligns the base
		// to its week.
		newCal.add(Calendar.DAY_OF_MONTH, 6);
		DateUtil.shiftMonth(newCal, 1);
		moveToDate(newCal);
	}
	
	/**
	 * 基準日の6日後を DateUtil.shiftMonth(…, 2) で調整した日付に移動します。
	 */
	public void moveToPreviousPeriod() {
		Calendar newCal = (Calendar) baseCalendar.clone();
		// Same steps as moveToNextPeriod, with 2 passed to shiftMonth.
		newCal.add(Calendar.DAY_OF_MONTH, 6);
		DateUtil.shiftMonth(newCal, 2);
		moveToDate(newCal);
	}
	
	/**
	 * 指定した日付の予定を取得します。
	 * @param cal 日付
	 * @return 指定日付の予定が存在しない場合は null
	 */
	private Schedules findDayInfo(Calendar cal) {
		// A null result sends drawDay down its holiday-only stamp path.
		Schedules d = Schedules.getDay(context, cal.getTime());
		
		return d;
	}
	
	/**
	 * 背景色を描画します。
	 * @param canvas Canvas
	 */
	private void drawBackground(Canvas canvas) {
		// Opaque white fill; both cache bitmaps are reused, so this wipes the previous frame's
		// pixels first.
		canvas.drawARGB(0xff, 0xff, 0xff, 0xff);
	}
	
	/**
	 * セル内の日付を描画します。
	 * @param canvas Canvas
	 * @param cal 描画対象の日時
	 * @param x 描画位置の座標
	 * @param y 描画位置の座標
	 */
	private void drawDay(Canvas canvas, Calendar cal, float x, float y) {
		Drawable drawable;
		// The touch variant of each background is used when cal falls on the selected day,
		// whatever the time of day.
		boolean isAtSelectionView = DateUtil.isSameDay(selectedCalendar, cal);

		// The bold first-day and 8th-day backgrounds apply only when the day is not on the
		// configured start weekday; otherwise the later branches decide.
		if (DateUtil.isFirstDayOfMonth(cal) && cal.get(Calendar.DAY_OF_WEEK) != dataSource.getStartWeekday()) {
			drawable = isAtSelectionView ? firstDayBoldTouchDrawable : firstDayBoldDrawable;

		} else if (DateUtil.isWithinFirstWeek(cal)) {
			drawable = isAtSelectionView ? firstDayTouchDrawable : firstDayDrawable;

		} else if (cal.get(Calendar.DAY_OF_MONTH) == 8 && cal.get(Calendar.DAY_OF_WEEK) != dataSource.getStartWeekday()) {
			drawable = isAtSelectionView ? dodTouchDrawable : dodDrawable;

		} else {
			drawable = isAtSelectionView ? dayTouchDrawable : dayDrawable;
		}

		// 今日の日付か、祝日か、それ以外かで背景色を分けて表示する
		if (DateUtil.isSameDay(cal, todayCalendar)) {
			drawable.setColorFilter(colorFilters[3],  PorterDuff.Mode.DST_OVER);
		} else if (dataSource.isHoliday(cal) && cal.get(Calendar.DAY_OF_WEEK) == 7 && "".equals(dataSource.getHolidayName(cal))) {
			drawable.setColorFilter(colorFilters[1],  PorterDuff.Mode.DST_OVER);
		} else if (dataSource.isHoliday(cal)) {
			drawable.setColorFilter(colorFilters[2],  PorterDuff.Mode.DST_OVER);
		} else {
			drawable.setColorFilter(colorFilters[0],  PorterDuff.Mode.DST_OVER);
		}

		String dayString;
		drawable.setBounds((int) (x), (int) (y), (int) (x + cellWidth), (int) (y + cellHeight));
		drawable.draw(canvas);
		// The 1st shows month/day, e.g. March → MONTH 2 + 1 → "3/1"; other days show the number
		// only. Centring at about 15 pixels per character gives (92 − 45) / 2 = 23.5 for "3/1" in
		// a 92-wide cell.
		if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
			dayString = (cal.get(Calendar.MONTH) +1 ) + "/" + "1";
		} else {
			dayString = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		}
		// 1文字約15ピクセル幅として中央揃えにする
		canvas.drawText(dayString, (cellWidth - dayString.length() * 15) / 2f + x, headerTextSize + y, headerPaint);

		// この日の予定を取得する
		Schedules d = findDayInfo(cal);
		// 各マスは2*2で表す。0,1,2,3マス目は
		// 0|1
		// 2|3
		// という感じになる

		// スタンプの大きさ
		final float stampSize = halfCellWidth * ratio;
		float sx = 0;
		float sy = 0;
		float dx = 0;
		float dy = 0;

		if(d != null) {
			for (int row = 0; row < 2; row++) {
				for (int col = 0; col < 2; col++) {
					// The quadrant index is row * 2 + col, the same numbering that getCellIndex
					// returns and getStampPosition takes as category.
					EventRecord e = d.getSchedule(row * 2 + col);
					boolean holidayFlg = false;

					DebugLog.logMessage("GridCalendar", "holidayFlg=" + "start");
					// 1つ目のスタンプ用の予定がnullだったら、祝日フラグをonにして、祝日スタンプを描画する
					if(e == null && row == 0 && col == 0 && (StampHolidays.isHolidayStampShown(context, cal, dataSource, stampSettings, stampRecord)
							|| StampHolidays.isHolidayStampShownByCode(context, cal, dataSource, stampSettings, stampRecord))) {
						// Only quadrant 0 can show a holiday stamp, and only when it holds no
						// event; either of the two holiday checks qualifies.
						holidayFlg = true;
						DebugLog.logMessage("GridCalendar", "holidayFlg=" + "true");
					}

					Stamp stamp = null;
					// Without the holiday flag, an empty quadrant or an event without a stamp
					// draws nothing.
					if(holidayFlg == false){
						if(e == null) {
							DebugLog.logMessage("GridCalendar", "holidayFlg=" + "false");
							continue;
						}
						stamp = e.getStamp();
						if(stamp == null) continue;
					}

					// sx and sy nudge each stamp one pixel horizontally and two vertically toward
					// the cell centre: right and down for quadrant 0, left and up for quadrant 3.
					if (row == 0 && col == 0) {
						sx = 1;
						sy = 2;
					}else if (row == 0 && col == 1) {
						sx = -1;
						sy = 2;
					}else if (row == 1 && col == 0) {
						sx = 1;
						sy = -2;
					}else if (row == 1 && col == 1) {
						sx = -1;
						sy = -2;
					}else{
						sx = 0;
						sy = 0;
					}

					// Example with cellWidth 92 (halfCellWidth 46, stampSize 36.8), col 0 and x 0:
					// dx = 1 + (46 − 36.8) / 2 = 5.6. dy centres the stamp in its half-row below
					// the header and then adds sy.
					dx = sx + (col * halfCellWidth + x + (halfCellWidth - stampSize) / 2f);
					dy = headerHeight + y + row * rowHalfHeight + (rowHalfHeight - stampSize) / 2f + sy;

					Drawable stampDrawable = null;
					if(holidayFlg == true){
						String stampHolidayResourceIdString = "";
						// The stamp name from settings, prefixed with "stamp_", is looked up by
						// name as a drawable resource in the app package.
						if(StampHolidays.isHolidayStampShown(host.getContext(), cal, dataSource, stampSettings, stampRecord)){
							stampHolidayResourceIdString = dataSource.getStampHolidayName(cal);
						} else if(StampHolidays.isHolidayStampShownByCode(host.getContext(), cal, dataSource, stampSettings, stampRecord)){
							stampHolidayResourceIdString = dataSource.getStampEventName(cal);
						}else{
							continue;
						}
						stampHolidayResourceIdString = "stamp_" + stampHolidayResourceIdString;
						DebugLog.logMessage("GridCalendar", "stampHolidayResId=" + stampHolidayResourceIdString);
						int resId = host.getResources().getIdentifier(stampHolidayResourceIdString, "drawable", host.getContext().getPackageName());
						stampDrawable = host.getResources().getDrawable(resId);
					} else{
						// Custom stamps build their drawable from the application context, ordinal
						// −1 uses the stamp's own drawable, and all others use
						// getThumbnail(false).
						if(stamp.isCustom()){
							stampDrawable = stamp.getDrawable(host.getContext().getApplicationContext(), false);
						} else if(stamp.getOrdinal() == -1){
							stampDrawable = stamp.getDrawable();
						} else{
							stampDrawable = stamp.getThumbnail(false);
						}
					}
					stampDrawable.setBounds((int) dx, (int) dy, (int) (dx + stampSize), (int) (dy + stampSize));
					stampDrawable.draw(canvas);
				}
			}
		}else{

			// A day with no schedule record can still show a holiday stamp, always in quadrant 0
			// and loaded through ImageLoader; when neither check passes, the method returns after
			// drawing the day number.
			String stampHolidayResourceIdString = "";
			if(StampHolidays.isHolidayStampShown(host.getContext(), cal, dataSource, stampSettings, stampRecord)){
				stampHolidayResourceIdString = dataSource.getStampHolidayName(cal);
			} else if(StampHolidays.isHolidayStampShownByCode(host.getContext(), cal, dataSource, stampSettings, stampRecord)){
				stampHolidayResourceIdString = dataSource.getStampEventName(cal);
			}else{
				return;
			}

			sx = 1;
			sy = 2;

			dx = sx + (0 * halfCellWidth + x + (halfCellWidth - stampSize) / 2f);
			dy = sy + (headerHeight + y + 0 * rowHalfHeight + (rowHalfHeight - stampSize) / 2f);

			Drawable stampDrawable = null;
			stampHolidayResourceIdString = "stamp_" + stampHolidayResourceIdString;
			DebugLog.logMessage("GridCalendar", "stampHolidayResourceIdString=" + stampHolidayResourceIdString);
			stampDrawable = ImageLoader.getDrawable3(host, stampHolidayResourceIdString);
			stampDrawable.setBounds((int) dx, (int) dy, (int) (dx + stampSize), (int) (dy + stampSize));
			stampDrawable.draw(canvas);
		}
	}

	private void notifyMonthChanged() {
		// Base plus 13 days is the last cell of the second row, so the reported year and
		// zero-based month come from a row that is fully visible even when the first row is
		// scrolled partly off.
		Calendar firstCal = (Calendar) baseCalendar.clone();
		firstCal.add(Calendar.DAY_OF_MONTH, 13);
		controller.setYearMonth(firstCal.get(Calendar.YEAR), firstCal.get(Calendar.MONTH));
	}
	

	@Override
	protected void drawChildren(Canvas canvas) {
		// Bitmaps are created on the first draw and again after attach recycles them. Their width
		// is seven whole cells (644 for 640), and cacheSpanMillis is the number of whole rows that
		// fit times 7 days: once the base has moved that far, a shifted copy holds nothing
		// reusable.
		if (frontBitmap == null) {
			frontBitmap = Bitmap.createBitmap((int) (cellWidth * 7), (int) Math.ceil(getHeight()), Bitmap.Config.ARGB_4444);
			cacheSpanMillis = DateUtil.daysToMillis((int)(frontBitmap.getHeight() / cellHeight) * 7);
			invalidateGrid();
		}
		if (backBitmap == null) {
			backBitmap = Bitmap.createBitmap((int) (cellWidth * 7), (int) Math.ceil(getHeight()), Bitmap.Config.ARGB_4444);
			invalidateGrid();
		}
		
		// Truncated to whole pixels. scrollPosition stays between −cellHeight and 0, so the first
		// row starts at or above the top edge.
		final float offset = (int) scrollPosition;
		final long targetMillis = baseCalendar.getTimeInMillis();
		drawCalendar.setTimeInMillis(targetMillis);
		final Calendar now = Calendar.getInstance();
		
		// キャッシュが使えない場合は全体を描画し、スクロールだけの場合は差分を描画する
		if (cacheInvalid || Math.abs(targetMillis - bitmapCalendar.getTimeInMillis()) >= cacheSpanMillis || !DateUtil.isSameDay(todayCalendar, now)) {
			// A full redraw happens when the cache is flagged, when the base has moved at least
			// cacheSpanMillis from the cached base, or when the date has changed since the cache
			// was built, which moves the today tint.
			cacheInvalid = false;
			
			todayCalendar.setTimeInMillis(now.getTimeInMillis());
			scrollOffset = offset;
			bitmapCalendar.setTimeInMillis(targetMillis);
			
			final Canvas cacheCanvas = new Canvas(frontBitmap);
			drawBackground(cacheCanvas);

			// 表示できる行数より2行多く描画する
			final int rows = (int) Math.floor(cacheCanvas.getHeight() / cellHeight) + 2;

			// floor leaves a partial row at the bottom and the offset can lift everything by up to
			// one row, so two extra rows fill the gap; drawCalendar advances one day per cell.
			for (int r = 0; r < rows; r++) {
				float py = offset + r * cellHeight;
				for (int d = 0; d < 7; d++) {
					float px = d * cellWidth;
					drawDay(cacheCanvas, drawCalendar, px, py);
					drawCalendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			}

		} else if (offset != scrollOffset) {
			// 前回のキャッシュをずらして描き、空いた行だけを描画する
			Canvas cacheCanvas = new Canvas(backBitmap);
			drawBackground(cacheCanvas);
			
			// oldRow is the signed number of weeks from the new base to the cached one, e.g. −1
			// when the base moved a week later. yDiff adds the change in pixel offset, so the old
			// image lands where its rows now belong.
			int oldRow = DateUtil.millisToDays(bitmapCalendar.getTimeInMillis() - targetMillis) / 7;
			float yDiff = (offset - scrollOffset) + (oldRow * cellHeight);
			paint.setAlpha(0xff);
			paint.setAntiAlias(true);
			cacheCanvas.drawBitmap(frontBitmap, 0, yDiff, paint);
			
			if (yDiff < 0) {
				// The content moved up and left rows at the bottom empty. baseRow, counted from
				// the new base, is the last row the old bitmap held; everything from its top down
				// is cleared and redrawn, with drawCalendar advanced baseRow weeks to that row's
				// first day.
				final int baseRow = oldRow + (int) Math.floor(frontBitmap.getHeight() / cellHeight) - 1;
				final float startY = baseRow * cellHeight + offset;
				paint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
				paint.setStyle(Paint.Style.FILL);
				cacheCanvas.drawRect(0, startY, cacheCanvas.getWidth(), cacheCanvas.getHeight(), paint);
				
				drawCalendar.add(Calendar.DAY_OF_MONTH, baseRow * 7);
				float y = startY;
				int height = cacheCanvas.getHeight();
				while (y < height) {
					for (int d = 0; d < 7; d++) {
						drawDay(cacheCanvas, drawCalendar, d * cellWidth, y);
						drawCalendar.add(Calendar.DAY_OF_WEEK, 1);
					}
					y += cellHeight;
				}
				
			} else {
				// The content moved down and left rows at the top empty: the band up to endY is
				// cleared and redrawn row by row, starting from the new base at offset.
				final float endY = scrollOffset + cellHeight + yDiff + cellHeight;
				paint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
				paint.setStyle(Paint.Style.FILL);
				cacheCanvas.drawRect(0, 0, cacheCanvas.getWidth(), (float) Math.floor(endY), paint);
				
				float y = offset;
				while (y < endY) {
					for (int d = 0; d < 7; d++) {
						drawDay(cacheCanvas, drawCalendar, d * cellWidth, y);
						drawCalendar.add(Calendar.DAY_OF_MONTH, 1);
					}
					y += cellHeight;
				}
			}
			// Storing the new offset and base ties the cache to what was just drawn, so the next
			// frame's comparison starts from here.
			scrollOffset = offset;
			bitmapCalendar.setTimeInMillis(targetMillis);
			
			// ダブルバッファリングのように frontBitmap/backBitmap を入れ替える
			Bitmap newBackBitmap = frontBitmap;
			frontBitmap = this.backBitmap;
			this.backBitmap = newBackBitmap;
		}
		canvas.save(); // 保存する
		try{
			// キャッシュを表示幅に合わせて拡大縮小する
			float scale = getWidth() / frontBitmap.getWidth();
			// e.g. 640 / 644 ≈ 0.994, which fits the slightly wider cache into the part; the
			// highlight below is drawn in the same scaled cell coordinates.
			canvas.scale(scale, scale);

			// キャッシュしたグリッドの描画
			canvas.drawBitmap(frontBitmap, 0, 0, null);

			// 移動中のスタンプ枠の描画
			final Date nameDate = movingDate;
			final int nameCell = movingCell;
			// The outline is drawn only while a drag sits on a stamp quadrant; cancelMovingStamp
			// clears just the date, and that alone stops it.
			if (nameDate != null && nameCell != -1) {
				// The rectangle is half a cell wide and half a stamp row tall, centred on the
				// quadrant, and is skipped when the date lies outside the visible rows.
				final PointF point = getStampPosition(nameDate.getTime(), nameCell);
				if (point != null) {
					paint.setColor(host.getResources().getColor(R.color.grid_calendar_background_under_moving_stamp));
					paint.setStyle(Paint.Style.FILL);
					paint.setAntiAlias(true);
					canvas.drawRect(
							point.x - halfCellWidth / 2f,
							point.y - rowHalfHeight / 2f,
							point.x + halfCellWidth / 2f,
							point.y + rowHalfHeight / 2f,
							paint);
				}
			}
			
		} finally {
			canvas.restore();
		}
		// The month is reported after every frame, so the controller follows scrolling.
		notifyMonthChanged();
	}
	
	@Override
	protected void scrollBy(float dx, float dy) {
		// Only vertical drag moves the grid. Whole rows are folded into baseCalendar so that
		// scrollPosition stays between −cellHeight and 0: with cellHeight 100, position −30 and dy
		// +50, the position becomes 20 > 0, one row is removed, the position ends at −80 and the
		// base moves one week earlier.
		scrollPosition += dy;
		
		if (scrollPosition > 0) {
			int rows = (int) Math.ceil(scrollPosition / cellHeight);
			scrollPosition -= rows * cellHeight;
			baseCalendar.add(Calendar.WEEK_OF_YEAR, -rows);
		} else if (scrollPosition < -cellHeight) {
			// Truncation keeps the remainder, e.g. −250 → 2 rows → −50, with the base two weeks
			// later.
			int rows = (int) (-scrollPosition / cellHeight);
			scrollPosition += rows * cellHeight;
			baseCalendar.add(Calendar.WEEK_OF_YEAR, rows);
		}
		
		// スクロール位置の変更を反映して再描画する
		host.invalidate();
	}

	/**
	 * 指定した座標に対応する日付を求めます。
	 * @param x 座標
	 * @param y 座標
	 * @return 対応する日付
	 */
	final Calendar getDateAt(float x, float y) {
		// Example with scrollPosition −30 and cellHeight 100: y 150 → row floor(1.8) = 1; with
		// cellWidth 92, x 200 → column 2; the result is the base plus 9 days.
		int rows = (int) Math.floor((y - scrollPosition) / cellHeight);
		int cols = (int) Math.floor(x / cellWidth);
		Calendar resultCal = (Calendar) baseCalendar.clone();
		resultCal.add(Calendar.DAY_OF_MONTH, rows * 7 + cols);
		return resultCal;
	}
	
	/**
	 * スタンプの中心位置を取得します。
	 * @param time 日時
	 * @param category スタンプ位置(0..3)
	 * @return スタンプの中心座標。スタンプが表示範囲外の場合はnull
	 */
	private PointF getStampPosition(long time, int category) {
		Calendar startCal = (Calendar) baseCalendar.clone();
		// Dates before the base, or more than the visible whole rows × 7 days after it, have no
		// on-screen quadrant.
		if (startCal.getTimeInMillis() > time) {
			// 基準日より前の日時は表示範囲外
			return null;
		}
		int d = DateUtil.millisToDays(time - startCal.getTimeInMillis());
		
		startCal.add(Calendar.DAY_OF_MONTH, (int)(getHeight() / cellHeight) * 7);		
		if (startCal.getTimeInMillis() < time) {
			// 表示している行より後の日時は表示範囲外
			return null;
		}
		
		PointF center = new PointF();
		// Example with d 9, category 3 and cellWidth 92: x = 2·92 + 46 + 23 = 253. y adds the row,
		// the header, the second stamp row and half a stamp row, shifted by scrollPosition.
		center.x = (d % 7) * cellWidth + (category % 2) * halfCellWidth + (halfCellWidth / 2f);

		center.y = scrollPosition + (d / 7) * cellHeight + headerHeight + (category / 2) * rowHalfHeight + (rowHalfHeight / 2f);
		
		return center;
	}
	
	public FloatVector3 getStampPoint(EventRecord d) {
		// Returns null when the event's start is outside the visible rows; z carries halfCellWidth
		// as the stamp size.
		PointF p = getStampPosition(d.getStartCalendar().getTimeInMillis(), d.getCategory());
		if (p == null) {
			return null;
		}
		
		FloatVector3 fp = new FloatVector3();
		fp.x = p.x;
		fp.y = p.y;
		fp.z = halfCellWidth;
		return fp;
	}
	
	/**
	 * 指定した座標のスタンプ表示エリアのセル番号を取得します。
	 * @param x 座標位置
	 * @param y 座標位置
	 * @return 0..3 セル番号、日付表示部分の場合は-1
	 */
	final int getCellIndex(float x, float y) {
		// The subtraction loops reduce x and y to a position inside one cell. Values exactly equal
		// to cellWidth or cellHeight are kept, and a y above the first row stays negative, which
		// yields −1.
		while (x > cellWidth) {
			x -= cellWidth;
		}
		y = y - scrollPosition;
		while (y > cellHeight) {
			y -= cellHeight;
		}
		
		if (y < headerHeight) {
			// スタンプは表示されていない部分
			return -1;
		} else {
			// Example with cellWidth 92, cellHeight 100 and headerHeight about 28.3: x 200 → 16 →
			// column 0; y 150 with scrollPosition −30 → 180 → 80 → (80 − 28.3) / 35.85 → row 1;
			// the index is 2.
			int posX = (int)(x / (cellWidth / 2f));
			int posY = (int)((y - headerHeight) / ((cellHeight - headerHeight) / 2f));
			return posY * 2 + posX;
		}
	}
	
	public boolean dropStamp(EventRecord d, float x, float y) {
		Calendar cal = getDateAt(x, y);
		int category = getCellIndex(x, y);

		// The end date moves by the same number of days as the start, e.g. start on the 3rd and
		// drop on the 5th → end +2. The count is rounded because a span across a daylight-saving
		// change is not an exact multiple of a day.
		if (d.getEndCalendar() != null) {
			Calendar newEndDate = (Calendar)d.getEndCalendar().clone();
			Calendar oldStartDay = (Calendar) d.getStartCalendar().clone();
			DateUtil.clearTime(oldStartDay);
			int dayShift = (int) Math.round((double) (cal.getTimeInMillis() - oldStartDay.getTimeInMillis()) / DateUtil.daysToMillis(1));
			newEndDate.add(Calendar.DAY_OF_MONTH, dayShift);

			d.setEndDate(newEndDate);
		}

		d.setStartDate(cal);
		d.setCategory(category);

		if (d.getReminderOffset() != 3) {
			d.setReminderOffset(0);
		}

		d.setRepeatUntil(-1L);
		
		// The event is saved through the target day's Schedules record, which is created if
		// absent. On success the dropped day becomes selected, the cache is rebuilt and the
		// controller's listener refreshes.
		Schedules targetDay = Schedules.getOrCreateDay(context, cal.getTime());
		boolean success = targetDay.saveSchedule(context, d, false);
		if (success) {
			Calendar selectDate = Calendar.getInstance();
			selectDate.setTimeInMillis(cal.getTimeInMillis());
			setSelectedDate(selectDate);
			
			invalidateGrid();
			controller.listener.refresh();
		}
		return success;
	}


	public void startMovingStamp(EventRecord d, float x, float y) {
		// Records the quadrant and day under the finger so drawChildren can outline the drop
		// target; a point on the day-number header records no date and shows nothing.
		movingCell = getCellIndex(x, y);
		if (movingCell == -1) {
			movingDate = null;
		} else {
			movingDate = getDateAt(x, y).getTime();
		}
		host.invalidate();
	}
	
	public void cancelMovingStamp() {
		// Only the date is cleared; drawChildren tests it first, so the outline stops.
		movingDate = null;
		host.invalidate();
	}
	
	/** 選択中の日時  */
	private final Calendar selectedCalendar = Calendar.getInstance();

	/**
	 * 選択する日付をセットします。
	 * @param cal 選択日時
	 */
	public void setSelectedDate(Calendar cal) {
		// Sets the field drawDay compares against, then calls the subclass hook before scheduling
		// a full redraw.
		selectedCalendar.setTimeInMillis(cal.getTimeInMillis());
		onSelectionChanged(cal);
		invalidateGrid();
	}
	
	

	// -----------------------------------------------------------------------------------------------------
	// イベント処理関連
	// -----------------------------------------------------------------------------------------------------

	/** タッチを開始した時刻 */
	private long touchDownTime;
	/** タッチを開始した位置 */
	private final PointF downPoint = new PointF();
	/** タッチを開始した画面上の位置 */
	private final PointF rawDownPoint = new PointF();
	
	@Override
	protected boolean dispatchTouch(TouchEvent event) {
		// Any event outside the part's bounds cancels a pending tap; every event is still passed
		// on to the superclass below.
		if (event.getLastX() < 0 || event.getLastX() >= getWidth()
				|| event.getLastY() < 0 || event.getLastY() >= getHeight()) {
			touchPending = false;			
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The raw MotionEvent position is kept for the movement threshold, while the local
			// position is what update passes to getCellIndex and getDateAt for the long press.
			rawDownPoint.x = event.event.getX();
			rawDownPoint.y = event.event.getY();
			downPoint.x = event.getLastX();
			downPoint.y = event.getLastY();
			touchPending = true;
			touchDownTime = System.currentTimeMillis();
		} else if (touchPending && event.getAction() == MotionEvent.ACTION_UP) {
			// A tap selects the day under the finger directly, without calling onSelectionChanged,
			// and reports it through onDateTapped.
			touchPending = false;
			int index = getCellIndex(event.getLastX(), event.getLastY());
			if(index < 0){
			}else{
			}

			selectedCalendar.setTimeInMillis(getDateAt(event.getLastX(), event.getLastY()).getTimeInMillis());
			onDateTapped(selectedCalendar);

			invalidateGrid();			
			
		} else if (touchPending && event.getAction() == MotionEvent.ACTION_MOVE) {
			// タップをキャンセルする移動距離
			float maxDistance = Math.min(host.getScreenWidth(), host.getScreenHeight()) * 0.03f;
			// The threshold is 3% of the shorter screen side, e.g. 1080 × 1920 → 32.4 pixels on
			// either axis; moving further cancels both the tap and the long press.
			float dx = Math.abs(event.event.getX() - rawDownPoint.x);
			float dy = Math.abs(event.event.getY() - rawDownPoint.y);
			if (dx > maxDistance || dy > maxDistance) {
				touchPending = false;
			}
			
		} else {
			// Other actions, and UP or MOVE events arriving with no pending tap, clear the flag.
			touchPending = false;
		}
		return super.dispatchTouch(event);
	}
	
	@Override
	public void update() {
		// update is polled each frame: once a press has stayed pending for 500 ms, it looks for an
		// event in the pressed quadrant. Clearing touchPending before onStampTapped stops the hook
		// from firing on later frames and keeps the release from counting as a tap.
		if (touchPending && touchDownTime + 500 <= System.currentTimeMillis()) {
			// スタンプの長押し処理
			float downX = downPoint.x, downY = downPoint.y;
			int stampIndex = getCellIndex(downX, downY);
			if (stampIndex >= 0 && stampIndex < 4) {
				Calendar dayCal = getDateAt(downX, downY);
				Schedules dayEntity = Schedules.getDay(context, dayCal.getTime());
				if (dayEntity != null) {
					EventRecord scheduleAt = dayEntity.getSchedule(stampIndex);
					if (scheduleAt != null) {
						touchPending = false;
						onStampTapped(scheduleAt, downX, downY);
					}					
				}
			}
		}
		super.update();
	}
	
	/**
	 * カレンダーを指定したDataSourceを利用して描画します。
	 * @param dataSource Settings2オブジェクト
	 */
	public void setDataSource(Settings2 dataSource) {
		this.dataSource = dataSource;
		invalidateGrid();
	}

	/**
	 * 日付の選択状態の変更通知を受け取ります。
	 * @param cal 選択された日時
	 */
	protected void onSelectionChanged(Calendar cal) {

	}
	
	/**
	 * ユーザーが日付をタップしたことを通知します。
	 * @param cal
	 */
	protected void onDateTapped(Calendar cal) {
		
	}
	
	/**
	 * スタンプが長押しされたことを通知します。
	 * @param d スタンプの予定
	 * @param x スタンプを選択した座標
	 * @param y スタンプを選択した座標
	 */
	protected void onStampTapped(EventRecord d, float x, float y) {
		
	}
	

	@Override
	public void attach() {
		// Recycles both caches and nulls the fields, so drawChildren builds fresh bitmaps and does
		// a full redraw on the next frame.
		Bitmap f = frontBitmap;
		frontBitmap = null;
		Bitmap b = backBitmap;
		backBitmap = null;
		if (f != null) {
			f.recycle();
		}
		if (b != null) {
			b.recycle();
		}
		super.attach();
	}
	
	@Override
	public void detach() {
		// Marks the cache stale so every row is redrawn the next time the grid draws.
		invalidateGrid();
		super.detach();
	}
	
}
