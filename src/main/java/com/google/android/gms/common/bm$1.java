/*
 * Passes its bytes to the superclass constructor and overrides b() to return h.a's result.
 */
package com.google.android.gms.common;

final class bm$1 extends bj {

    bm$1(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
