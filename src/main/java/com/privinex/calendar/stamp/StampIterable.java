/*
 * Holds the settings of one walk over a stamp category and gives each caller a fresh StampIterator
 * starting at the same index. The walk can be repeated, and every pass reads the category size
 * again.
 */
package com.privinex.calendar.stamp;

import android.content.Context;
import android.content.res.Resources;

import java.util.Iterator;

final class StampIterable implements Iterable<Stamp> {
    final int category;
    final int start;
    final Resources resources;
    final Context context;

    /**
     * @param start 開始インデックス
     * @param context
     * @param category
     * @param resources
     */
    StampIterable(int start, Context context, int category, Resources resources) {
        this.start = start;
        this.context = context;
        this.category = category;
        this.resources = resources;
    }

    @Override
    public Iterator<Stamp> iterator() {
        return new StampIterator(this);
    }
}
