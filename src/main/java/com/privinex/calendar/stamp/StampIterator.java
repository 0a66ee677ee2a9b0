/*
 * Walks a category from the iterable's start index up to the getCategoryCount value read once at
 * construction. Category 4 positions go through getOrCreateCustom and all others through lookupId
 * and getCached.
 */
package com.privinex.calendar.stamp;

import java.util.Iterator;

class StampIterator implements Iterator {
    final StampIterable outer;

    private int index;
    private final int limit;

    StampIterator(StampIterable outer) {
        this.outer = outer;
        this.index = outer.start;
        this.limit = Stamp.getCategoryCount(outer.context, outer.category);
    }

    @Override
    public Object next() {
        return nextStamp();
    }

    @Override
    public boolean hasNext() {
        return index < limit;
    }

    /**
     * 次のスタンプを返す
     *
     * @return スタンプ
     */
    public Stamp nextStamp() {
        Stamp stamp;

        // カスタムスタンプ
        if (outer.category == 4) {
            // カスタム用
            stamp = Stamp.getOrCreateCustom(this.outer.context, this.index + 3000, this.outer.resources);

            index++;
        }
        else {
            stamp = Stamp.getCached(this.outer.context, Stamp.lookupId(this.outer.category, this.index), this.outer.resources);
            index++;
        }
        
        return stamp;
    }

    /**
     * Not implemented.
     *
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("can't remove stamps");
    }
}
