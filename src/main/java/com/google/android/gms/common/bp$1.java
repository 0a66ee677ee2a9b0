/*
 * Passes its bytes to the superclass constructor and overrides b() to return h.a's result.
 */
package com.google.android.gms.common;

final class bp$1 extends bj {

    bp$1(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
