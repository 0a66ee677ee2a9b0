/*
 * Builds and runs a sliding calendar board: a themed header with two tabs, an arrow button and, in
 * Japanese locales, a stamp search button, above a content area that holds a ScheduleSwitcher or a
 * StampPalette. The active tab decides which content is drawn and offered touches. drawChildren
 * and dispatchTouch test the same banner conditions, so a banner receives touches only when it is
 * drawn. Opening and closing move the whole board by computeSlideStep. This happens either at
 * once, or by setting a target in lastPosition that update() moves toward on each frame. Share and
 * promotion banners are set up once in the constructor from stored preferences. The stamp and
 * promotion hooks are empty here, so their behaviour comes from subclass overrides.
 */
package com.privinex.calendar.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.privinex.calendar.MainActivity;
import com.privinex.calendar.PromoManager;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.settings.LocaleUtils;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.stamp.StampManager;
import com.privinex.calendar.stamp.StampPreferences;
import com.privinex.calendar.theme.Theme;
import com.privinex.calendar.util.AppPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;

public class CalendarPanel extends ViewPart {

	final int INDEX_FIRST = 0;
	final int INDEX_SECOND = 1;
	final int INDEX_THIRD = 2;
	final String LAUNCHER_PACKAGE = "com.privinex.launcher2";
	final Context context;
	/**
	 * Always 362: getHeight() is the header height plus 360, so subtracting the header height and
	 * adding 2 leaves 362 whatever the theme.
	 */
	private final float slideRange;
	private final ToggleButton dateBar;
	private final ConfirmHandler dayTab;
	final ConfirmHandler stampTab;
	/**
	 * Tab order sets both layout and touch priority: index 0, the day tab, sits leftmost and is
	 * tried first in dispatchTouch.
	 */
	private final ConfirmHandler[] tabs;
	/**
	 * Its getAction() is the content that is drawn and touched. Every banner check compares that
	 * action with schedule.
	 */
	ConfirmHandler activeTab;
	/**
	 * True while the board is open. An animated toggle leaves it unchanged until update() starts
	 * moving the board.
	 */
	boolean expanded;
	private final CachedDrawable header;
	private CachedDrawable footer;
	ScheduleSwitcher schedule;
	StampPalette stampPane;
	private final StampPreferences stampStore;
	private CachedDrawable shareBanner;
	private DualStateButton historyBanner;
	private DualStateButton banner;
	private DualStateButton searchButton;

	public CalendarPanel(final Context context, PartHost host, Settings2 settings) {
		super(host);
		this.context = context;
		Theme theme = Theme.getTheme(settings.getTheme());

		header = new CachedDrawable(host, theme.floatingBoardHeader);
		header.setWidthKeepAspect(getWidth());

		// Header width is fixed at 640 and its height follows the image's aspect ratio. Everything
		// below is sized from that height.
		slideRange = getHeight() - header.getEffectiveHeight() + 2;

		footer = new CachedDrawable(host, theme.floatingBoardContentBackground);
		// The content background is 1.05 times the 360 + 13 units below the header, so 391.65
		// tall. It starts 13 units above the header's bottom, so the two overlap.
		footer.setHeightKeepAspect((getHeight() - header.getEffectiveHeight() + 13) * 1.05f);
		footer.setOffsetY(header.getEffectiveHeight() - 13f);

		dateBar = new ToggleButton(this, host, theme.floatingBoardUpArrow, theme.floatingBoardDownArrow);

		// The margin is 30% of the header height and the arrow takes the remaining 40%. With equal
		// top and right margins, the arrow sits vertically centred at the header's right edge.
		float margin = header.getEffectiveHeight() * 0.3f;

		dateBar.setHeightKeepAspect(header.getEffectiveHeight() - margin * 2);
		dateBar.setOffsetX(getWidth() - dateBar.getEffectiveWidth() - margin);
		dateBar.setOffsetY(margin);
		dateBar.setScale(3);
		dateBar.setClickable(true);

		schedule = new ScheduleSwitcher(this, host, settings);
		addChild(schedule);

		stampStore = new StampPreferences(context);

		AppPrefs p = new AppPrefs(context);
		// The share banner is prepared when the saved count exceeds the promotion threshold, and
		// it needs stampStore and dateBar, so it must follow them. checkPromotion, just below,
		// runs before stampPane, the tabs and activeTab are assigned and before any subclass
		// fields are initialised, so an onPromotion override cannot rely on them.
		if (p.getNewDateCount() > PromoManager.promoThreshold)
			showShareBanner();

		// プロモーションバナーを出す
		checkPromotion();

		// Palette callbacks are forwarded to the panel's hooks. Stamp touch coordinates go through
		// unmapPoint into a new point before the panel's handlers see them.
		stampPane = new StampPalette(host, settings) {

			@Override
			public void onCategoryOpened() {
				CalendarPanel.this.onCategoryOpened();
			}

			@Override
			public void onPaletteShown() {
				CalendarPanel.this.onPageShown();
			}

			@Override
			public void onPaletteClosed() {
				CalendarPanel.this.onPageHidden();
			}

			@Override
			public void onPageSelected(int position) {
				CalendarPanel.this.onTabChanged(position);
			}

			@Override
			public void onPageDeselected(int position) {
				CalendarPanel.this.onTabReselected(position);
			}

			@Override
			public boolean onTouchDown(Stamp stamp, float x, float y) {
				MainActivity activity = (MainActivity) host.getContext();
				// A long tap is recorded twice: first as a screen event with the stamp id, then as
				// an analytics event. Its STAMP_ID joins category and ordinal with an underscore,
				// for example category 3 and ordinal 12 give "3_12".
				activity.logScreenEvent("calendar_top", "longtap_stamp", Integer.toString(stamp.getId()), 6);

				// flurry
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("STAMP_ID", Integer.valueOf(stamp.getCategory()).toString() + "_"
						+ Integer.valueOf(stamp.getOrdinal()).toString());
				FlurryWrapper.logEventWithParams("EVENT_STAMP_LONG_TOUTCH", map);

				PointF pt = new PointF();
				unmapPoint(x, y, pt);
				// This runs only in Japanese locales and only once: the hint is cleared and
				// replaced by the second tutorial image, raised by three quarters of getWidth().
				// The setting is then saved, so later long taps skip this block.
				if (LocaleUtils.isJapanese() && !settings.isStampHowToWasShown()) {
					tutorialHint.setDrawable((Drawable) null);
					StampTutorial.overlay = new CachedDrawable(host);
					StampTutorial.overlay.setResId(R.drawable.tutorial_stamp_02);
					StampTutorial.overlay.setWidthKeepAspect(getWidth());
					StampTutorial.overlay.setOffsetY(-getWidth() * 0.75f);
					addChild(StampTutorial.overlay);
					settings.markStampHowToWasShown(host.getContext());
					removeChild(tutorialHint);
				}
				// The palette receives whatever onStampLongTap returns, which is onStampTap's
				// false unless a subclass overrides it.
				return CalendarPanel.this.onStampLongTap(stamp, pt.x, pt.y);
			}

			@Override
			public boolean onTouchUp(Stamp stamp, float x, float y) {
				PointF pt = new PointF();
				unmapPoint(x, y, pt);
				// Touch-up goes to onStampTouch, which returns false unless overridden.
				return CalendarPanel.this.onStampTouch(stamp, pt.x, pt.y);
			}
		};

		addChild(stampPane);

		// Only Japanese locales get a search button. Elsewhere searchButton stays null, and both
		// drawChildren and dispatchTouch skip it behind null or locale checks.
		if (LocaleUtils.isJapanese()) {
			searchButton = new DualStateButton(host, R.drawable.stamp_search) {

				SearchTextDialog searchDialog;

				@Override
				public void onClick() {
					new AppPrefs(context);

					// A new dialog is created on each click and kept in searchDialog, so that its
					// listener can dismiss it.
					searchDialog = new SearchTextDialog(CalendarPanel.this, context, new SearchListener() {
						@Override
						public void onSearch(String text) {
							// 入力キーワードを登録
							Stamp.searchKeyword = text;
							// 検索ダイアログを閉じる
							searchDialog.dismiss();
							// 検索ウィンドウを表示
							stampTab.begin();
							// The palette's category at index 6 is selected, then the board opens
							// with animation. The keyword reaches the palette only through the
							// static Stamp.searchKeyword.
							stampPane.selectCategoryAt(stampPane.categories[6]);
							toggleOpen(true);
						}
					});
					searchDialog.show();
				}

				@Override
				protected void drawChildren(Canvas canvas) {
					// Both images are reset to the same resource on every draw, so the pressed and
					// normal looks are identical.
					setNormalImage(R.drawable.stamp_search);
					setPressedImage(R.drawable.stamp_search);
					super.drawChildren(canvas);
				}
			};
			searchButton.setHeightKeepAspect(header.getEffectiveHeight() * 0.6f);
			searchButton.setOffsetY(header.getEffectiveHeight() * 0.1f);
			// The button sits left of the arrow: 640 minus its own width, the arrow's width and
			// two header margins of 0.3 header heights each.
			searchButton.setOffsetX(getWidth() - searchButton.getEffectiveWidth() - dateBar.getEffectiveWidth() - header
					.getEffectiveHeight() * 0.3f * 2);
			searchButton.setScale(3);
			searchButton.setClickable(true);
			addChild(searchButton);
		}

		// Here updateSize logs two screen events and calls showDayView, which makes the switcher's
		// DaySchedulePanel current, before the base ConfirmHandler logic runs.
		dayTab = new ConfirmHandler(this, host, theme.floatingBoardTabIconSet[0], schedule) {

			@Override
			protected boolean updateSize() {
				((MainActivity) context).logScreenEvent("calendar_top", "tap_day_tab", null, 6);
				MainActivity activity = (MainActivity) context;
				activity.logScreenEvent("calendar_schedule_ditail", "", null, 6);
				schedule.showDayView();
				return super.updateSize();
			}
		};

		stampTab = new ConfirmHandler(this, host, theme.floatingBoardTabIconSet[1], stampPane) {

			@Override
			protected boolean updateSize() {
				// This is the same updateSize() == 5 test on the selected category that toggleOpen
				// uses. The download flag is cleared, and the palette refreshed, only when the
				// stamp tab is not already active.
				if (stampPane.getSelectedCategory().updateSize() == 5){//現在 ストア が開いている
					if(StampManager.getDownloading() ){ //and スタンプダウンローディング中 ならば
						if (activeTab != this){          //and 現在 デコタブ が開いていない
							StampManager.setDownloading(false);
							stampPane.refresh();
						}
					}
				}
				((MainActivity) context).logScreenEvent("calendar_top", "tap_stamp_tab", null, 6);
				return super.updateSize();
			}
		};

		tabs = new ConfirmHandler[] { dayTab, stampTab };

		// Each tab is 1.6 header heights tall and raised by 15% of its height above the board's
		// top. Tabs are 1.2 tab widths apart, starting at x = 44.8 (7% of 640), so a 100-wide tab
		// pair lands at 44.8 and 164.8.
		for (int i = 0; i < tabs.length; i++) {
			ConfirmHandler btn = tabs[i];
			btn.setHeightKeepAspect(header.getEffectiveHeight() * 1.6f);
			btn.setOffsetX(getWidth() * 0.07f + i * btn.getEffectiveWidth() * 1.2f);
			btn.setOffsetY(-btn.getEffectiveHeight() * 0.15f);
		}

		activeTab = tabs[0];

		// Both content views start at the header's bottom and span the full 640 width.
		// drawChildren draws only the active one.
		float offset = header.getEffectiveHeight();
		schedule.setOffsetY(offset);
		schedule.setWidthKeepAspect(getWidth());
		stampPane.setOffsetY(offset);
		stampPane.setWidthKeepAspect(getWidth());

		// The board starts open at offset 0 with lastPosition equal to it, so update() sees no
		// pending animation.
		expanded = true;
		lastPosition = 0;
	}

	protected void onStateChanged(boolean editMode) {
	}

	protected void onCategoryOpened() {
	}

	/**
	 * Nothing is done once the history maximum reaches 45. Otherwise the method reads a PNG from
	 * banner/ in the app's files directory. Any failure, such as a missing file, returns with
	 * shareBanner left null and nothing added.
	 */
	private void showShareBanner() {
		shareBanner = null;
		// 履歴スタンプ45個未満でバナーの準備
		if (stampStore.getHistoryMax() < 45) {
			BitmapDrawable bmpdraw;
			try {
				Bitmap bitmap;
				File ddir = new File(context.getFilesDir(), "banner");
				File dfile = new File(ddir, "share_banner.png");
				FileInputStream fis = null;
				fis = new FileInputStream(dfile);
				try {
					bitmap = BitmapFactory.decodeStream(fis);
				} finally {
					fis.close();
				}
				bmpdraw = new BitmapDrawable(bitmap);
			} catch (Exception e) {
				return;
			}
			// The banner is scaled to 3 header heights tall and then to 80% of the header's width.
			// It is placed 2.5 header heights down and 2.3 arrow widths in from the left.
			shareBanner = new CachedDrawable(host, bmpdraw);
			shareBanner.setHeightKeepAspect(header.getEffectiveHeight() * 3);
			shareBanner.setWidthKeepAspect(header.getEffectiveWidth() * 0.8f);
			shareBanner.setOffsetY(header.getEffectiveHeight() * 2.5f);
			shareBanner.setOffsetX(dateBar.getEffectiveWidth() * 2.3f);

			addChild(shareBanner);
		}
	}

	/**
	 * Returns true and calls onPromotion only if every gate passes. The gates are API level 14 or
	 * later, at least two entries from getNewDateCount, the getYokopetaFlag flag set, today within
	 * the start and end dates, and the close-clicked flag clear.
	 */
	boolean checkPromotion() {
		if (Build.VERSION.SDK_INT < 14) {
			return false;
		}

		// プロモーションを出す
		// 日記1つ以下のユーザーは出さない
		// 配信ユーザーのみ利用可
		AppPrefs p = new AppPrefs(context);

		int count = p.getNewDateCount();
		if (count < 2)
			return false;

		boolean isMailBLock = p.getYokopetaFlag();
		if (isMailBLock == false)
			return false;

		// バージョンが上がったら表示のフラグと間隔を初期化する
		int version = p.getYokopetaVersion();
		// When the stored version is lower than the current one, the last-shown count and the
		// close flag are reset, so each new version can be shown again.
		if (p.getYokopetaBeforeVersion() < version) {
			p.setCalSlideAdShowLastday(0);
			p.setCalSlideAdCloseClickedLastday(false);
			p.setYokopetaBeforeVersion(version);
		}

		String startDate = p.getYokopetaStartDate();
		String endDate = p.getYokopetaEndDate();
		// Each date must split on '-' into exactly three parts, read as year, month and day. A
		// part that is not a number throws NumberFormatException out of this method, and so out of
		// the constructor.
		String[] ss = startDate.split("-");
		String[] se = endDate.split("-");
		if (ss.length != 3 || se.length != 3)
			return false;

		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		// Calendar months are zero-based, hence the minus 1. The start is 00:00:00 and the end
		// 23:59:59, so both end days are inclusive.
		start.set(Integer.valueOf(ss[0]), Integer.valueOf(ss[1]) - 1, Integer.valueOf(ss[2]), 0, 0, 0);
		end.set(Integer.valueOf(se[0]), Integer.valueOf(se[1]) - 1, Integer.valueOf(se[2]), 23, 59, 59);

		Calendar now = Calendar.getInstance();

		// プロモーションバナーが出せる期間か？
		if (start.getTimeInMillis() > now.getTimeInMillis() || end.getTimeInMillis() < now.getTimeInMillis())
			return false;

		int intervalDays = p.getYokopetaInterval();
		int showdate = p.getCalSlideAdShowLastday();
		// showdate is compared with the entry count, not with a calendar day. With showdate 5 and
		// interval 3, a count of 8 clears the close flag. This method never writes showdate
		// itself.
		if (showdate == 0 || showdate + intervalDays <= count) {
			// 1度もバナーを表示してない場合 (もしくは)
			// 最後にバナーを表示した日より、 「間隔」以上に日記が追加された場合
			p.setCalSlideAdCloseClickedLastday(false);
		}

		if (!p.getCalSlideAdCloseClickedLastday()) {
			// プロモバナー実装
			onPromotion();
			return true;
		} else
			return false;
	}

	@Override
	public float getHeight() {
		// The content height is fixed at 360 under the themed header, so a 100-unit header gives a
		// 460-tall board.
		return header.getEffectiveHeight() + 360;
	}

	@Override
	public float getWidth() {
		return 640;
	}

	/**
	 * Scales slideRange by effective over nominal height. For example, an effective 230 against a
	 * nominal 460 gives 362 * 0.5 = 181.
	 */
	private float computeSlideStep() {
		return getEffectiveHeight() * slideRange / getHeight();
	}

	/**
	 * The target offset. It equals the current offset when the board is at rest; toggles move it
	 * by one slide step, and update() animates toward it.
	 */
	private float lastPosition;

	@Override
	public synchronized void setOffsetY(float offset) {
		super.setOffsetY(offset + (expanded ? 0 : computeSlideStep()));
		lastPosition = getOffsetY();
	}

	public void showSchedule() {
		schedule.showDayView();
		dayTab.begin();
	}

	public void hideSchedule() {
		schedule.showEventList();
		dayTab.begin();
	}

	/**
	 * 選択した日にちのスケジュール画面
	 * 
	 * @param selectedIndex
	 */
	public void setScheduleMode(int selectedIndex) {
		// A selectedIndex of -1 is mapped to the first stamp.
		schedule.dayView.selectStamp(selectedIndex == -1 ? 0 : selectedIndex);
	}

	/**
	 * Time of the last animation frame. update() multiplies the milliseconds elapsed since then by
	 * 2.5 to get the distance to move.
	 */
	private long lastAnimTime;

	public void onPageShown() {
	};

	public void onPageHidden() {
	};

	public void onTabChanged(int newPosition) {
	}

	public void onTabReselected(int position) {
	}

	public void updateStampTab() {
		stampTab.begin();
	}

	/**
	 * Acts only when the board is closed and at rest, with the offset equal to lastPosition, so a
	 * call during an animation is ignored. With anim it just sets a target one step up and the
	 * start time, and expanded turns true in update(). Without anim the board jumps at once and
	 * the schedule is refreshed.
	 */
	public synchronized void toggleOpen(boolean anim) {
		if (!expanded && getOffsetY() == lastPosition) {
			if (anim) {
				lastPosition = getOffsetY() - computeSlideStep();
				lastAnimTime = System.currentTimeMillis();
			} else {
				expanded = true;
				super.setOffsetY(getOffsetY() - computeSlideStep());
				lastPosition = getOffsetY();
				refreshSchedule();
			}
			// On opening, if the palette's selected category reports 5 and a download is flagged,
			// the flag is cleared and the palette refreshed.
			if (stampPane.getSelectedCategory().updateSize() == 5) {
				if (StampManager.getDownloading()) {
					StampManager.setDownloading(false);
					stampPane.refresh();
				}
			}
			host.invalidate();

		}
	}

	/**
	 * Uses the same rest condition as toggleOpen. The schedule's event list is hidden before the
	 * board moves down.
	 */
	public synchronized void toggleClose(boolean anim) {
		if (expanded && getOffsetY() == lastPosition) {

			schedule.hideEventList();

			if (anim) {
				lastPosition = getOffsetY() + computeSlideStep();
				lastAnimTime = System.currentTimeMillis();
			} else {
				expanded = false;
				super.setOffsetY(getOffsetY() + computeSlideStep());
				lastPosition = getOffsetY();
			}
			host.invalidate();
		}
	}

	/**
	 * A call made while the board is moving is ignored by the rest check in whichever method it
	 * reaches.
	 */
	public void toggle(boolean anim) {
		if (expanded) {
			toggleClose(anim);
		} else {
			toggleOpen(anim);
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setDate(Calendar date, int preSelect) {
		schedule.setDate(date, preSelect);
	}

	@Override
	protected void drawChildren(Canvas c) {
		header.draw2(c);

		ConfirmHandler btn = this.activeTab;

		for (ConfirmHandler b : tabs) {
			if (b != btn)
				b.draw2(c);
		}

		footer.draw2(c);
		btn.draw2(c);
		dateBar.draw2(c);

		// Banners show only while the active content is not the schedule. In the HISTORY category
		// the share banner also needs palette page 2. It is dropped for good once the history
		// maximum reaches 45.
		if ("HISTORY".equals(stampPane.getSelectedCategory().getKey())) {
			if (historyBanner != null && this.activeTab.getAction() != schedule)
				historyBanner.draw2(c);
			if (shareBanner != null && this.activeTab.getAction() != schedule && stampPane.getPageIndex() == 2) {
				if (stampStore.getHistoryMax() < 45) {
					shareBanner.draw2(c);
				} else {
					shareBanner = null;
				}
			}
		} else {
			if (banner != null && this.activeTab.getAction() != schedule)
				banner.draw2(c);
		}

		// While the stamp palette is active, the schedule's event list is hidden again on every
		// frame.
		if (this.activeTab.getAction() != schedule) {
			schedule.hideEventList();
		}

		// The content is drawn after the banners, and the search button last, on top.
		btn.getAction().draw2(c);
		if (searchButton != null) {
			searchButton.draw2(c);
		}
	}

	@Override
	protected boolean dispatchTouch(TouchEvent e) {
		boolean consumed = false;
		for (ConfirmHandler b : tabs) {
			if (b.deliverTouch(e)) {
				consumed = true;
				return consumed;
			}
		}
		if (!consumed) {
			consumed = dateBar.deliverTouch(e);
		}

		if (!consumed) {
			if ("HISTORY".equals(stampPane.getSelectedCategory().getKey())) {
				consumed = historyBanner != null && activeTab.getAction() != schedule && historyBanner.deliverTouch(e);
				if (!consumed && shareBanner != null && activeTab.getAction() != schedule && stampPane.getPageIndex() == 2)
					consumed = shareBanner.deliverTouch(e);
			} else {
				consumed = banner != null && activeTab.getAction() != schedule && banner.deliverTouch(e);
			}
		}
		if (!consumed) {
			consumed = activeTab.getAction().deliverTouch(e);
			if (!consumed) {
				if (LocaleUtils.isJapanese()) {
					consumed = searchButton.deliverTouch(e);
				}
				if (!consumed) {
					// Leftover events with action 0 and getLastY() >= 0 are reported as consumed
					// even though nothing handled them.
					if (e.getAction() == 0 && e.getLastY() >= 0) {
						consumed = true;
					}
				}
			}
		}
		return consumed;
	}

	/**
	 * タップしたスタンプに対する処理
	 * 
	 * @param stamp
	 * @param x
	 * @param y
	 */
	public boolean onStampTap(Stamp stamp, float x, float y) {
		return false;
	}

	/**
	 * スタンプに対するロングタップ
	 * 
	 * @param stamp
	 * @param x
	 * @param y
	 */
	private boolean onStampLongTap(Stamp stamp, float x, float y) {
		// Long taps reuse onStampTap, so overriding onStampTap covers both kinds of tap.
		return onStampTap(stamp, x, y);
	}

	/**
	 * スタンプのタッチ
	 * 
	 * @param stamp
	 * @param x
	 * @param y
	 */
	public boolean onStampTouch(Stamp stamp, float x, float y) {
		return false;
	}

	public void refreshSchedule() {
		// Calls the switcher's hideDayView, which resumes its ScheduleForm. It runs after each
		// step of opening.
		schedule.hideDayView();
	}

	public void applySettings(Settings2 settings) {

		// Only the header, footer and arrow images follow the new theme. The tab icons set in the
		// constructor stay unchanged.
		Theme theme = Theme.getTheme(settings.getTheme());
		header.setResId(theme.floatingBoardHeader);

		footer.setResId(theme.floatingBoardContentBackground);
		dateBar.setColors(theme.floatingBoardUpArrow, theme.floatingBoardDownArrow);

		schedule.applySettings(settings);
	}

	@Override
	public void update() {
		// Moves toward lastPosition at 2.5 units per millisecond, so 20 ms since the last frame
		// gives 50 units. A step that would overshoot snaps to the target instead. The first frame
		// measures its time from the toggle call that set lastAnimTime.
		if (getOffsetY() != lastPosition) {
			int direction = getOffsetY() > lastPosition ? -1 : +1;
			long now = System.currentTimeMillis();
			float off = direction * 2.5f * (now - lastAnimTime);
			lastAnimTime = now;

			if (Math.abs(off) > Math.abs(getOffsetY() - lastPosition)) {
				super.setOffsetY(lastPosition);
			} else {
				super.setOffsetY(getOffsetY() + off);
			}

			// Moving up means opening, so expanded turns true and the schedule is refreshed on
			// every such frame. Moving down marks the board closed as soon as the motion starts.
			if (direction == -1) {
				expanded = true;
				refreshSchedule();
			} else {
				expanded = false;
			}
			host.invalidate();
		}
		super.update();
	}

	public Calendar getCurrentDate() {
		return schedule.getSelectedDate();
	}

	public void refreshStamps() {
		stampPane.refresh();
	}

	/**
	 * 日記の保存時の処理.
	 * 
	 * @param record
	 */
	public void onEvent(EventRecord record) {
	}

	/**
	 * メイン画面のスタンプMode切り替え
	 * 
	 * @param mode
	 */
	public void setDisplayMode(int mode) {
		schedule.dayView.showStampPicker(mode);
	}

	/**
	 * プロモーションの設定
	 */
	public void onPromotion() {
	}

}
