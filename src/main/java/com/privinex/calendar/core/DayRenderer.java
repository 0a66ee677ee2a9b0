/*
 * Contract for drawing one day's date label on a canvas at a given position, either plain or over
 * a background drawable.
 */
package com.privinex.calendar.core;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Calendar;

public interface DayRenderer {
	float getDayHeight(boolean split);
	
	void drawDay(Canvas canvas, Calendar c, float x, float y, boolean split);
	void drawDayWithBackground(Canvas canvas, Calendar c, float x, float y, boolean split, Drawable back);
}
