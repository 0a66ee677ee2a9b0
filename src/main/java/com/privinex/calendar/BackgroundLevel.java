/*
 * Four background levels, declared in order from none up to more than foreground.
 */
package com.privinex.calendar;

public enum BackgroundLevel {
	NOGROUND, BACKGROUND, FOREGROUND, MORE_FOREGROUND;
}
