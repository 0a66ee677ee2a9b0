/*
 * Draws one line of date text for the schedule views, using a font loaded from the app's assets at
 * size 30. The wording follows the default locale: Japanese, Korean and Chinese locales get a
 * numeric month and day, and others get month names. Each style comes in a compact and a full
 * form. Weekday names come from one of two resource arrays, chosen by a setting when the renderer
 * is built. getDayHeight gives the box width that both the compact text and the background
 * position depend on.
 */
package com.privinex.calendar.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.util.CanvasHelper;

import java.util.Calendar;
import java.util.Locale;

class DateHeaderRenderer implements DayRenderer {
	private final Paint dateTextPaint = new Paint();

	Context context;

	private final Resources resources;

	private final TypedArray monthName;

	private final TypedArray weekday;

	final float textSize;

	public DateHeaderRenderer(PartHost host) {
		this.context = host.getContext();
		this.resources = host.getResources();
		Typeface hd = Typeface.createFromAsset(context.getAssets(), "font/MiuraLiner.TTF");
		textSize = 30.0f;
		dateTextPaint.setTypeface(hd);
		dateTextPaint.setTextSize(textSize);
		dateTextPaint.setAntiAlias(true);

		// The default 0 selects the local weekday names, and any other value selects the other
		// array. The setting is read only here, so a later change needs a new renderer.
		final long weekdayDispTypeValue = Settings2.getSettingLong(context, "weekdayDispType", 0L);
		if (weekdayDispTypeValue == 0) {
			weekday = resources.obtainTypedArray(R.array.weekday_local_array);
		} else {
			weekday = resources.obtainTypedArray(R.array.weekday_array);
		}
		monthName = resources.obtainTypedArray(R.array.month_name_array);
	}

	@Override
	public void drawDay(Canvas canvas, Calendar date, float x, float y, boolean compact) {

		final String year = Integer.toString(date.get(Calendar.YEAR));
		// DAY_OF_WEEK runs from 1 to 7 starting with Sunday, so the weekday array needs seven
		// entries with Sunday first.
		final String dayOfWeek = weekday.getString(date.get(Calendar.DAY_OF_WEEK) - 1);
		final String dayOfMonth = Integer.toString(date.get(Calendar.DAY_OF_MONTH));
		final String text;

		// Locale.equals compares language, country and variant, so bare-language and full locales
		// must each be listed. Locales not listed, such as Chinese with another region, take the
		// month-name path.
		if (Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())
				|| Locale.KOREA.equals(Locale.getDefault()) || Locale.KOREAN.equals(Locale.getDefault())
				|| Locale.CHINA.equals(Locale.getDefault()) || Locale.TAIWAN.equals(Locale.getDefault())
				|| Locale.TRADITIONAL_CHINESE.equals(Locale.getDefault())
				|| Locale.SIMPLIFIED_CHINESE.equals(Locale.getDefault())) {

			String monthDigital = Integer.toString(date.get(Calendar.MONTH) + 1);
			if (compact) {
				text = String.format("%s/%s %s", monthDigital, dayOfMonth, dayOfWeek);
			} else {
				// yyyy mm dd (曜日)
				text = String.format("%s %02d %02d %s", year, Integer.parseInt(monthDigital), Integer
						.parseInt(dayOfMonth), dayOfWeek);
			}

		} else {
			// MONTH is zero-based and indexes the month-name array directly, which therefore needs
			// twelve entries.
			String monthStr = monthName.getString(date.get(Calendar.MONTH));
			if (compact) {
				text = String.format("%s,%s %s", dayOfWeek, monthStr, dayOfMonth);
			} else {
				text = String.format("%s,%s %s, %s", dayOfWeek, monthStr, dayOfMonth, year);
			}
		}

		// A compact date is made smaller, where it has to be, to fit its box of getDayHeight(true).
		dateTextPaint.setTextSize(compact ? Math.min(textSize, dateTextPaint.getTextSize() * getDayHeight(true) / dateTextPaint.measureText(text)) : textSize);
		// Measured width grows in step with text size, so the shrink ratio does not depend on the
		// size left on the paint by the previous call. For example, text measuring 220 at size 30
		// is drawn at 30 * 165 / 220 = 22.5.
		canvas.drawText(text, x, y, dateTextPaint);
	}

	@Override
	public void drawDayWithBackground(Canvas canvas, Calendar date, float x, float y, boolean compact,
			Drawable background) {
		int decoHankakuSpaceNum = 0;

		// 設定で英字表示／記号表示を選択しているとき(記号表示のとき)
		if (Settings2.getSettingLong(context, "weekdayDispType", 0L) != 0) {
			decoHankakuSpaceNum = 30;

		}

		drawDay(canvas, date, x, y, compact);
		// The background is a square one textSize wide. Its top sits textSize above the baseline,
		// and it starts half a day height after x: 82.5 when compact, 225 otherwise.
		CanvasHelper.setBoundsByWidth(background, x + decoHankakuSpaceNum + getDayHeight(compact) / 2, y
				- textSize, textSize);
		background.draw(canvas);
	}

	@Override
	public float getDayHeight(boolean compact) {
		if(compact) {
			// 30 * 5.5 = 165 when compact, the band before the schedule form's Share button less a
			// margin; 30 * 15 = 450 otherwise. This value also sets the background's horizontal
			// position.
			return textSize * 5.5f;
		}
		return textSize * 15;
	}

}
