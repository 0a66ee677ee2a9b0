/*
 * Static helpers for drawing text wrapped to a width with (x, y) as the top of the text, and for
 * sizing drawables so they keep their aspect ratio. measureWrappedHeight breaks lines the same way
 * drawWrappedText does, so for the same paint, width and spacing the measured height matches what
 * is drawn.
 */
package com.privinex.calendar.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class CanvasHelper {

	public CanvasHelper() {
	}
	
	/**
	 * Returns (lines - 1) * lineSpacing + textHeight. For example, 3 lines with a spacing of 20
	 * and a text height of 15 give 2 * 20 + 15 = 55. Null or empty text counts as one line. If a
	 * line can't fit a single character, the spacing gathered so far is returned without
	 * textHeight.
	 */
	public static float measureWrappedHeight(Paint paint, String text, float width, float lineSpacing) {
		float y = 0;
		float textHeight = paint.descent() - paint.ascent();
		if (text == null || text.equals("")) {
			return textHeight;
		}
		int charStart = 0;
		int charCount = text.length();
		while (true) {
			// breakText counts how many characters from charStart fit within width, measuring
			// forward.
			int charsDrawn = paint.breakText(text.substring(charStart), true, width, null);
			// nothing fits in the width
			if (charsDrawn == 0) {
				return y;
			}
			charStart += charsDrawn;
			if (charStart >= charCount) {
				break;
			}
			y += lineSpacing;
		}
		return y + textHeight;
	}

	/**
	 * Draw a text, where (x, y) refer to the top of the text, not the baseline.
	 */
	public static void drawTextAtBaseline(Canvas canvas, String text, float x, float y, Paint paint) {
		// ascent() is negative, so subtracting it moves the baseline down by the ascent height
		// below y.
		canvas.drawText(text, x, y - paint.ascent(), paint);
	}
	
	public static void drawWrappedText(Canvas canvas, String text, float left, float top, float width, float lineSpacing, Paint paint) {
		// text must be non-null, since equals is called on it.
		if (text.equals("")) {
			return;
		}
		float x = left;
		float y = top;
		int charStart = 0;
		int charCount = text.length();
		while (charStart < charCount) { // while there is text left to draw...
			int charsDrawn = paint.breakText(text.substring(charStart), true, width, null);
			// nothing fits in the width
			if (charsDrawn == 0) {
				break;
			}
			// Each line is placed with its top at y, as in drawTextAtBaseline.
			canvas.drawText(text.substring(charStart, charStart + charsDrawn), x, y - paint.ascent(), paint);
			charStart += charsDrawn;
			y += lineSpacing; // move down a line.
		}
	}

	/**
	 * Keeps the intrinsic aspect ratio. For example, a 100x50 drawable at a height of 20 gets a
	 * width of 40.
	 */
	public static float scaledWidthForHeight(Drawable drawable, float height) {
		return drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight();
	}
	
	public static float scaledHeightForWidth(Drawable drawable, float width) {
		return drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
	}
	
	/**
	 * Fixes the height and derives the width from it. All edges are truncated to int.
	 */
	public static void setBoundsByWidth(Drawable drawable, float x, float y, float height) {
		drawable.setBounds((int)x, (int)y, (int)(x + scaledWidthForHeight(drawable, height)), (int)((y + height)));
	}
	
	public static void setBoundsByHeight(Drawable drawable, float x, float y, float width) {
		drawable.setBounds((int)x, (int)y, (int)(x + width), (int)(y + scaledHeightForWidth(drawable, width)));
	}

	/**
	 * The bounds stay set on the drawable after it is drawn.
	 */
	public static void drawByWidth(Canvas canvas, Drawable drawable, float x, float y, float height) {
		setBoundsByWidth(drawable, x, y, height);
		drawable.draw(canvas);
	}
	
	public static void drawByHeight(Canvas canvas, Drawable drawable, float x, float y, float width) {
		setBoundsByHeight(drawable, x, y, width);
		drawable.draw(canvas);
	}

}
