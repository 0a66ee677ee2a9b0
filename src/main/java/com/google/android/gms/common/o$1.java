/*
 * Subclass of bj that keeps the given bytes and overrides b to return h.a's result.
 */
package com.google.android.gms.common;

final class o$1 extends bj {

    o$1 (byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
