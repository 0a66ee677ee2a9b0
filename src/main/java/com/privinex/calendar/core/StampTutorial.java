package com.privinex.calendar.core;

/**
 * Holds the second stamp tutorial image, shown over the palette after the first long-press.
 */
class StampTutorial {
	static CachedDrawable overlay;
}
