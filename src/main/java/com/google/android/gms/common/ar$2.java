/*
 * Mirrors ar$1: it passes the array upward and overrides b() with the same h.a call.
 */
package com.google.android.gms.common;

final class ar$2 extends bj {
    ar$2(byte[] byteArray) {
        super(byteArray);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
