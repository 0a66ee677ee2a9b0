/*
 * Passes its constructor bytes up to bj and overrides b to return h.a's result, computed anew on
 * each call.
 */
package com.google.android.gms.common;

final class x$1 extends bj {
    x$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        byte[] bytes = h.a("");
        return bytes;
    }
}
