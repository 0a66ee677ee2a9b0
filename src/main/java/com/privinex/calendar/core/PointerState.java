/*
 * Holds a pointer's x and y position plus float values keyed by int.
 */
package com.privinex.calendar.core;

import android.util.SparseArray;

class PointerState {
    public float x;
    public float y;
    public final SparseArray<Float> values = new SparseArray<Float>();
}
