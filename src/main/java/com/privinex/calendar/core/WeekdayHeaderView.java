/*
 * Builds the weekday header strip: seven cells, each with a tinted overlay underneath and a
 * weekday label drawable on top, ordered for a Monday start or otherwise a Sunday start. The
 * constructor picks the label set from the theme, locale and display type, colors Saturday and
 * holiday columns from the theme's weekday background colors, and gives the sixth cell the pixels
 * left over when the width does not divide by seven.
 */
package com.privinex.calendar.core;

import android.content.res.Resources;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.settings.LocaleUtils;
import com.privinex.calendar.theme.Theme;

/**
 * カレンダーの上部の曜日表示を描画します。
 */
class WeekdayHeaderView extends CachedDrawable {

	/** 各セルの曜日表示  */
	CachedDrawable[] dayCells;

	/** 各セルの背景色  */
	CachedDrawable[] dayOverlays;

	final CalendarView owner;

	/**
	 * 週の開始曜日、祝日設定と、テーマによって作られたドローアブル
	 * @param parent
	 * @param dataSource
	 */
	public WeekdayHeaderView(CalendarView owner, PartHost parent, final Settings2 dataSource) {
		super(parent, R.drawable.grid_calendar_weekday_background);
		this.owner = owner;

		removeChild(this);

		final int firstWeekday = dataSource.getStartWeekday();
		// テーマを取得する
		Theme tm = Theme.getTheme(dataSource.getTheme());

		// リソースを取得する
		final Resources resources = parent.getResources();

		setResId(R.drawable.grid_calendar_weekday_background);

		long weekdayDispType = dataSource.getWeekdayDispType(parent.getContext());
		// Theme 8 uses label set 2 or 3 and other themes use 0 or 1; the odd-numbered set is
		// chosen only in a Japanese locale with display type 0. The choice is written into the
		// Theme object and read back below.
		if(tm.themeNumber == 8){
			if(!LocaleUtils.isJapanese()){
				tm.weekIconSet = Theme.weekIconSets[2];
			} else if(weekdayDispType == 0L){
				tm.weekIconSet = Theme.weekIconSets[3];
			} else{
				tm.weekIconSet = Theme.weekIconSets[2];
			}
		} else{
			if(!LocaleUtils.isJapanese()){
				tm.weekIconSet = Theme.weekIconSets[0];
			} else if(weekdayDispType == 0L){
				tm.weekIconSet = Theme.weekIconSets[1];
			} else{
				tm.weekIconSet = Theme.weekIconSets[0];
			}
		}

		// 上部の曜日リソースID配列を取得する
		int[] weekDayResArray = tm.weekIconSet;

		// 7個の曜日セルと、その下に敷く背景色用のセルを用意する
		dayCells    = new CachedDrawable[7];
		dayOverlays = new CachedDrawable[7];

		for (int i = 0; i < 7; i++) {
			dayCells[i]   = new CachedDrawable(parent);
			dayOverlays[i] = new CachedDrawable(parent);
		}
		// 祝日の色の中で別の色を使うセルのインデックス
		int holidayPosIndex = 6;
		// 曜日の数え始めのずれ
		int notHolidayPosIndex = 0;

		// Calendar.MONDAY is 2. holidayPosIndex is the Saturday column (5 for a Monday start, 6
		// otherwise), which gets the Saturday color instead of the general holiday color.
		if (firstWeekday == 2) {
			holidayPosIndex = 5;
			notHolidayPosIndex = 6;
		}

		// セル幅と、割り切れずに余った幅
		float firstPaddingSize = (float)Math.floor(getWidth() / 7f);
		float lastPaddingSize = getWidth() - (firstPaddingSize * 7);
		float nowWidth = 0f;

		// カレンダー中のセル一つ一つの色を設定する
		for (int i = 0; i < 7; i++) {
			// x is the column's weekday counted from Sunday as 0, so x + 1 is the Calendar
			// DAY_OF_WEEK value passed to isWeekdayHoliday; with a Monday start, column 6 maps to
			// Sunday.
			int x = (i + notHolidayPosIndex) % 7;
			if(firstWeekday==2){
				x = (i+1)%7;	// 月〜日を意味する
			}
			if(i == 5){
				nowWidth = firstPaddingSize + lastPaddingSize;
			} else{
				nowWidth = firstPaddingSize;
			}
			float nowHeight = getHeight();
			float nowXOffset = (i == 6) ? (firstPaddingSize * i + lastPaddingSize): (firstPaddingSize * i);

			dayCells[i].setFixedWidth(nowWidth);
			dayCells[i].setFixedHeight(nowHeight);
			dayCells[i].setOffsetX(nowXOffset);

			dayOverlays[i].setFixedWidth(nowWidth);
			dayOverlays[i].setFixedHeight(nowHeight);
			dayOverlays[i].setOffsetX(nowXOffset);

			int colorCode;
			int tempColor;

			if (dataSource.isWeekdayHoliday(x + 1)) {
				if (i == holidayPosIndex) {
					colorCode = resources.getColor(tm.weekdayBgColors[1]);
					// The overlay tint is the cell color with red and green lowered by 0x66 for
					// Saturday, green and blue lowered for other holidays, and all three lowered
					// for working days.
					tempColor = colorCode - 0x666600;
				}
				else {
					colorCode = resources.getColor(tm.weekdayBgColors[2]);
					tempColor = colorCode - 0x6666;
				}
			}
			else{
				colorCode = resources.getColor(tm.weekdayBgColors[0]);
				tempColor = colorCode - 0x666666;
			}

			dayOverlays[i].setResId(R.drawable.blank_screen);
			dayOverlays[i].setColorFilter(tempColor);
			dayCells[i].setColor(colorCode);

			addChild(dayOverlays[i]);
			addChild(dayCells[i]);
		}

		// With a Monday start, cell i takes element i; otherwise cell 0 takes element 6, so the
		// label arrays run from Monday to Sunday.
		if (firstWeekday == 2) {
			for (int i = 0; i < 7; i++) {
				dayCells[i].setResId(weekDayResArray[i]);
			}
		} else {
			for (int i = 0; i < 7; i++) {
				int num = (i + 6) % 7;
				dayCells[i].setResId(weekDayResArray[num]);
			}
		}
		host.invalidate();
	}
}
