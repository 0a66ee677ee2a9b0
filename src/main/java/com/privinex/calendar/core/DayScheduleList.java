/*
 * Draws one day's schedule as seven slots, one per event category 0–6, two per row. Each slot
 * shows a stamp, a shortened title, start and end times, and memo and alarm icons. Each draw also
 * adds tap parts as children: a StampTapButton for each stamped slot, a PetaseleButton under the
 * placeholder stamp, a HolidayButton when slot 0 shows a holiday or event stamp, and an AdButton
 * when the ad fills empty slot 3. getHeight and getScrollbarRatio give DayScheduleScroller its
 * sizes.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.stamp.Stamp;
import com.privinex.calendar.stamp.StampHolidays;
import com.privinex.calendar.util.CanvasHelper;
import com.privinex.calendar.util.DateUtil;
import com.privinex.calendar.util.DebugLog;
import com.privinex.calendar.util.ImageLoader;
import com.privinex.calendar.util.StampEventSettings;
import com.privinex.calendar.util.StampHolidaySettings;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class DayScheduleList extends ViewPart {
	final DaySchedulePanel parent3;
	private final int rowHeight;
	private final int halfWidth;
	private final int stampSize;
	private final int titleHeight;
	private final int titleWidth;
	private final int timeHeight;
	private final int timeWidth;
	private final int iconSize;
	private final Paint titlePaint;
	private final Paint timePaint;

	private final SimpleDateFormat timeFormat;//実はロックとして使っている

	private final int gapX;
	private final int gapTime;//時間とアイコンの間のGapX。

	private final int gapY;

	/**
	 * Set once per instance, true with probability 0.25, and required for the ad in slot 3.
	 */
	boolean showAd = false;

	public DayScheduleList(DaySchedulePanel parent, PartHost host) {
		super(host);
		parent3 = parent;

		// All measures come from getWidth() as read here and are final, so a later width change
		// leaves them as they are. E.g. width 400 gives rowHeight 100, halfWidth 200, stampSize
		// 70, title and time heights 40, titleWidth 120, timeWidth 60 and iconSize 20; the gaps
		// split the leftover space in thirds with integer division, so gapX = 10/3 = 3, gapTime =
		// 40/3 = 13 and gapY = 20/3 = 6.
		rowHeight = (int)(0.25f * getWidth());
		halfWidth = (int)(getWidth() / 2f);
		stampSize = (int)(0.35f * (halfWidth));
		titleHeight = (int)(rowHeight * .4f);
		titleWidth = (int)(halfWidth * .6f);
		timeHeight = (int)(rowHeight * .4f);
		timeWidth = (int)(halfWidth * .3f);
		iconSize = timeHeight / 2;

		titlePaint = new Paint();
		titlePaint.setColor(host.getResources().getColor(R.color.day_schedule_list_text));
		titlePaint.setTextSize(titleHeight / 2);
		titlePaint.setAntiAlias(true);

		timePaint = new Paint();
		timePaint.setColor(host.getResources().getColor(R.color.day_schedule_list_text));
		timePaint.setTextSize(timeHeight / 2);
		timePaint.setAntiAlias(true);

		timeFormat = new SimpleDateFormat("H:mm");

		//タイトルの左右のgap
		gapX = (int)Math.floor((halfWidth - stampSize - titleWidth) / 3);
		//時間とアイコンの間のgap
		gapTime = (int)Math.floor((titleWidth - timeWidth - iconSize) / 3);
		//タイトルの上下のgap
		gapY = (int)Math.floor((rowHeight - titleHeight - timeHeight) / 3);

		if (Math.random() < 0.25)
			showAd = true;
	}

	@Override
	protected void drawChildren(Canvas canvas) {
		final Drawable line = host.getDrawable2(R.drawable.day_schedule_list_line_width2);
		final Drawable lineBar = host.getDrawable2(R.drawable.day_schedule_list_line_height);

		//属性
		final Drawable titleAttr = host.getDrawable2(R.drawable.day_list_title);
		final Drawable timeAttr = host.getDrawable2(R.drawable.day_list_time);
		final Drawable memoAttr = host.getDrawable2(R.drawable.day_list_memo);
		final Drawable noMemoAttr = host.getDrawable2(R.drawable.day_list_no_memo);
		final Drawable alertAttr = host.getDrawable2(R.drawable.day_list_alarm);
		final Drawable noAlertAttr = host.getDrawable2(R.drawable.day_list_no_alarm);

		int columnNumber = 0;

		// Maps category to record; a later record with the same category replaces an earlier one,
		// and categories outside 0–6 are never drawn. With no schedule the map holds only {0:
		// null}, so every slot draws as empty.
		final Map<Integer, EventRecord> idxrecs = new HashMap<Integer, EventRecord>();

		if (parent3.daySchedule == null || parent3.daySchedule.getSchedules().size() < 1) {
			idxrecs.put(0, null);
		}
		else {
			for (EventRecord rec : parent3.daySchedule) {
				idxrecs.put(rec.getCategory(), rec);
			}
		}

		int x = 0;
		int y = 0;

		//カテゴリ0-6それぞれスケジュールを生成
		for (int i = 0; i < 7; i++) {
			// Slot i sits in row i/2 and column i%2; columnNumber counts to 2 and then moves y
			// down one row, so slot 5 is at x = halfWidth, y = 2·rowHeight.
			final EventRecord rec = idxrecs.get(i);

			if (columnNumber == 2) {
				y += rowHeight;
				columnNumber = 0;
			}

			// Column 0 draws a 2 px horizontal divider across the full width at the row's bottom
			// edge; column 1 draws a 2 px vertical divider at the centre.
			if (columnNumber == 0) {
				x = 0;
				line.setBounds(0, rowHeight + y - 1, (int)getWidth(),
						rowHeight + y + 1);
				line.draw(canvas);
			}
			else if (columnNumber == 1) {
				x = halfWidth;
				lineBar.setBounds((int)(getWidth() / 2f) - 1, y,
						(int)(getWidth() / 2f) + 1, rowHeight + y);
				lineBar.draw(canvas);
			}

			Stamp stamp = null;
			if (rec != null) {
				stamp = rec.getStamp();
			}

			if (stamp != null) {
				if (stamp.isCustom()) {
					CanvasHelper.drawByHeight(canvas, stamp.getDrawable(
							host.getContext().getApplicationContext(), false), gapX + x, gapY + y,
							stampSize);
				}
				else {
					CanvasHelper.drawByHeight(canvas, stamp.getThumbnail(false), gapX + x, gapY + y,
							stampSize);
				}

				// The tap area starts at the stamp's corner and is twice stampSize wide; a click
				// reports slot i.
				DualStateButton button = new StampTapButton(this, host, R.drawable.widget_stamp_space, i);
				button.setWidthKeepAspect(2f * stampSize);
				button.setOffsetY(gapY + y);
				button.setOffsetX(gapX + x);
				button.setScaleY(1);
				button.setScaleX(1);
				addChild(button);

				ScheduleItem item = new ScheduleItem(parent3, host, true);
				item.setHeightKeepAspect(stampSize);
				// These offsets come from i, not from x and y: with width 400, slot 3 gets (270,
				// 110).
				item.setOffsetX((i % 2) * (stampSize + halfWidth));
				item.setOffsetY((i / 2) * (stampSize + timeHeight));
				addChild(item);

				// Identity comparison with the placeholder stamp; only then, on API level above 9,
				// is a PetaseleButton drawn just below the stamp and added.
				if(stamp == Stamp.getPlaceholderStamp(host.getContext().getApplicationContext(),host.getContext().getApplicationContext().getResources()) && Build.VERSION.SDK_INT > 9) {
					DualStateButton btPetasele = new PetaseleButton(this, host, R.drawable.petasele_bt_d,
								R.drawable.petasele_bt_t);
					btPetasele.setWidthKeepAspect(stampSize);
					btPetasele.setOffsetY(gapY + y + (stampSize - 5));
					btPetasele.setOffsetX(gapX + x);
					btPetasele.setScaleY(2);
					btPetasele.setScaleX(1.5F);
					btPetasele.draw2(canvas);
					addChild(btPetasele);
				}
			}
			else {
				DebugLog.logMessage("DayScheduleList", "before setHolidayEventStamp index=" + i);
				//set holiday and event stamp on Holiday event
				if (i == 0 && drawHolidayEvent(canvas, host, ((DaySchedulePanel) parent3).day,
						parent3.labelProvider, parent3.iconLoader, parent3.eventIconLoader)) {
					// Slot 0 with a holiday or event stamp skips its title, time and icons;
					// columnNumber still advances so slot 1 stays in column 1.
					columnNumber++;
					continue;
				}

				ScheduleItem item = new ScheduleItem(parent3, host, true);
				item.setHeightKeepAspect(stampSize);
				item.setOffsetX((i % 2) * (stampSize + halfWidth));
				item.setOffsetY((i / 2) * (stampSize + timeHeight));
				addChild(item);
			}

			String title = null;
			if (rec != null) {
				title = rec.getTitle();
			}

			if ((title != null) && !"".equals(title)) {
				//①12文字の状態でバイト数を判断。24バイト以下だったら、そのまま
				int limitlen = 12;//limitlen以上になるまで全角・半角混同で
				// Longer titles grow past 12 characters one character at a time while the UTF-8
				// size stays at most 24 bytes, stopping once it reaches 24. A 30-character ASCII
				// title is cut to 24; a title of 14 three-byte characters keeps its first 12 (36
				// bytes).
				String temp = title.substring(0, Math.min(title.length(), limitlen));

				if (title.length() > limitlen) {//temp.length <= 12
					for (int i2 = limitlen; i2 <= title.length(); i2++) {
						try {
							int length = title.substring(0, i2).getBytes("UTF-8").length;
							if (length <= 24)
								temp = title.substring(0, i2);
							if (length >= 24)
								break;
						}
						catch (UnsupportedEncodingException e) {
							// Every Java platform must support UTF-8, so this is not expected to
							// run.
							FlurryWrapper.logError("DayScheduleList", "doDraw", e);
							e.printStackTrace();
						}
					}
				}

				CanvasHelper.drawWrappedText(canvas, temp, gapX + x + stampSize + gapX, gapY + y,
						titleWidth, (int)(titleHeight / 2f), titlePaint);
			}
			else {
				CanvasHelper.drawByHeight(canvas, titleAttr, gapX + x + stampSize + gapX, gapY + y,
						titleWidth);
			}

			if (rec != null && rec.isStartTimeSet()) {
				String stime;
				String ftime;
				synchronized (timeFormat) {
					stime = DateUtil.formatTime(rec.getStartCalendar().getTime(), null);
					ftime = DateUtil.formatTime(rec.getEndCalendar().getTime(), rec);
				}

				// Start and end each get a line, the end one timeHeight/2 + 1 lower; an
				// unspecified side shows --:--.
				if (rec.isStartTimeSpecified()) {
					CanvasHelper.drawTextAtBaseline(canvas, stime,
							gapX + x + stampSize + gapX + gapTime,
							gapY + y + titleHeight + gapY, timePaint);
				}
				else {
					CanvasHelper.drawTextAtBaseline(canvas, "--:--",
							gapX + x + stampSize + gapX + gapTime, gapY + y + titleHeight + gapY,
							timePaint);
				}
				if (rec.isEndTimeSpecified()) {
					CanvasHelper.drawTextAtBaseline(canvas, ftime,
							gapX + x + stampSize + gapX + gapTime,
							gapY + y + titleHeight + gapY + timeHeight / 2 + 1, timePaint);
				}
				else {
					CanvasHelper.drawTextAtBaseline(canvas, "--:--",
							gapX + x + stampSize + gapX + gapTime,
							gapY + y + titleHeight + gapY + timeHeight / 2 + 1, timePaint);
				}
			}
			else {
				CanvasHelper.drawByHeight(canvas, timeAttr, gapX + x + stampSize + gapX + gapTime,
						gapY + y + titleHeight + gapY, timeWidth);
				CanvasHelper.drawByHeight(canvas, timeAttr, gapX + x + stampSize + gapX + gapTime,
						gapY + y + titleHeight + gapY + timeHeight / 2 + 1, timeWidth);
			}
			String temp2 = null;
			if (rec != null) {
				temp2 = rec.getContent();
			}
			// Memo and alarm icons sit in one column right of the times, the alarm icon iconSize +
			// 1 below the memo icon.
			if ((temp2 != null) && !"".equals(temp2)) {
				CanvasHelper.drawByWidth(canvas, memoAttr, gapX + x + stampSize + gapX + gapTime
						+ timeWidth + gapTime, gapY + y + titleHeight + gapY, iconSize);
			}
			else {
				CanvasHelper.drawByWidth(canvas, noMemoAttr, gapX + x + stampSize + gapX + gapTime
						+ timeWidth + gapTime, gapY + y + titleHeight + gapY, iconSize);
			}

			// The alarm icon appears only for a reminder that also has a start time.
			if (rec != null && (rec.isReminder() && rec.isStartTimeSet())) {
				CanvasHelper.drawByWidth(canvas, alertAttr, gapX + x + stampSize + gapX + gapTime
						+ timeWidth + gapTime, gapY + y + titleHeight + gapY + iconSize + 1, iconSize);
			}
			else {
				CanvasHelper.drawByWidth(canvas, noAlertAttr, gapX + x + stampSize + gapX + gapTime
						+ timeWidth + gapTime, gapY + y + titleHeight + gapY + iconSize + 1, iconSize);
			}

			columnNumber++;//これが次のループで変換される

			// The ad takes slot 3 (row 1, column 1) only when that slot has no record, showAd is
			// true and the panel has both an ad image and a title; it paints over the empty-slot
			// images already drawn there.
			if (rec == null && i == 3) {
				if (showAd && parent3.adImage != null && parent3.adTitle != null) {
					Drawable ad = parent3.adImage.getDrawable();
					if (ad != null)
						CanvasHelper.drawByHeight(canvas, ad, halfWidth + gapX, rowHeight + gapY,
								stampSize);
					Paint paint = new Paint();
					paint.setColor(host.getResources().getColor(R.color.day_schedule_ad_text));
					paint.setTextSize(titleHeight / 2);
					paint.setAntiAlias(true);
					CanvasHelper.drawWrappedText(canvas, parent3.adTitle, halfWidth + gapX + stampSize
							+ gapX, rowHeight + gapY, titleWidth, (int)(titleHeight / 2f), paint);
					// The image may still be loading.
					if (ad != null)
						CanvasHelper.drawByHeight(canvas, ad, halfWidth + gapX, rowHeight + gapY, stampSize);

					// Each such draw stores a new AdButton in the panel's adButton field.
					parent3.adButton = new AdButton(this, host, R.drawable.schedule_ad_bt_d,
							R.drawable.schedule_ad_bt_t);

					Drawable buttonImage = host.getResources().getDrawable(R.drawable.schedule_ad_bt_d);
					float titleSize = getWidth() * 0.25f;
					// The button sits below the ad title: with width 400, y = 100 + 2·6 + 40 =
					// 152, and titleSize = 0.25·width = 100.
					int titleYtmp = rowHeight + gapY * 2 + titleHeight;
					CanvasHelper.drawByHeight(canvas, buttonImage,
							halfWidth + gapX + stampSize + gapX,
							titleYtmp, titleSize);

					parent3.adButton.setWidthKeepAspect(titleSize);
					parent3.adButton.setOffsetY(titleYtmp);
					parent3.adButton.setOffsetX(halfWidth + gapX + stampSize + gapX);
					parent3.adButton.setScaleY(2f);
					parent3.adButton.setScaleX(1.5f);
					addChild(parent3.adButton);
				}
			}
		}
	}

	/**
	 * @return スタンプ・イベント系が見つかったらtrue、見つからなかったらfalse
	 */
	private boolean drawHolidayEvent(Canvas canvas, PartHost host, Calendar day,
			Settings2 labelProvider, StampHolidaySettings iconLoader,
			StampEventSettings eventIconLoader) {
		String holidayEventName = null,
				stamp = null,
				text = null;
		Drawable stampImage;
		Drawable textImage;
		Calendar currentDay = parent3.getDay();
		// The stamp checks use the day argument, but the names come from parent3.getDay(). A
		// holiday wins over an event; with neither, nothing is drawn and false is returned.
		boolean existStampHoliday = StampHolidays
				.isHolidayStampShown(host.getContext(), day, labelProvider, iconLoader, eventIconLoader);
		boolean existStampEvent = StampHolidays
				.isHolidayStampShownByCode(host.getContext(), day, labelProvider, iconLoader,
						eventIconLoader);

		//イベント or 祝日を取得と
		if (existStampHoliday) {
			holidayEventName = labelProvider.getStampHolidayName(currentDay);
		}
		else if (existStampEvent) {
			holidayEventName = labelProvider.getStampEventName(currentDay);
		}
		else {
			return false;
		}

		// Images are looked up by name, e.g. holiday_00 loads stamp_holiday_00 and has no text
		// image.
		stamp = "stamp_" + holidayEventName;
		text = "text_" + holidayEventName;
		stampImage = ImageLoader.getDrawable3(host, stamp);
		if (!"holiday_00".equals(holidayEventName)) {
			textImage = ImageLoader.getDrawable3(host, text);
		}
		else {
			textImage = null;
		}

		// Placed at slot 0; a click calls the panel's onReset.
		DualStateButton holidayButton = new HolidayButton(this, host, R.drawable.widget_stamp_space);
		holidayButton.setWidthKeepAspect(2f * stampSize);
		holidayButton.setOffsetY(gapY + 0);
		holidayButton.setOffsetX(gapX + 0);
		holidayButton.setScaleY(1);
		holidayButton.setScaleX(1);
		addChild(holidayButton);

		CanvasHelper.drawByHeight(canvas, stampImage, gapX, gapY, stampSize);
		if (!"holiday_00".equals(holidayEventName))
			CanvasHelper.drawByHeight(canvas, textImage, gapX + 0 + stampSize + gapX, 0 + gapY,
					titleWidth);

		ScheduleItem item = new ScheduleItem(parent3, host, true);
		item.setHeightKeepAspect(stampSize);
		item.setOffsetX((0 / 2) * (stampSize + halfWidth));
		item.setOffsetY((0 % 2) * (stampSize + timeHeight));
		addChild(item);

		return true;
	}

	/**
	 * The list is as tall as the four rows that hold the seven slots. Each row counts
	 * rowHeight + gapY, e.g. (100 + 6) * 4 = 424.
	 */
	@Override
	public float getHeight() {
		return Math.max(rowOffset((7 + 1) / 2), getTwoRowHeight());
	}

	public float getTwoRowHeight() {
		return rowOffset(2);
	}

	/**
	 * Two-row height times effective height over full height: with rows of 106 that is 212/424, so
	 * half the effective height. DayScheduleScroller uses it as its height and clip.
	 */
	public float getScrollbarRatio() {
		return getTwoRowHeight() * getEffectiveHeight() / getHeight();
	}

	private float rowOffset(int row) {
		return (rowHeight + gapY) * row;
	}
}
