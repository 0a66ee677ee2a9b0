/*
 * Passes its constructor bytes to the superclass and overrides b to return h.a's result for an
 * empty string.
 */
package com.google.android.gms.common;

final class l$2 extends bj {
    l$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        byte[] bytes = h.a("");
        return bytes;
    }
}
