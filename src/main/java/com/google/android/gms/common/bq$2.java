/*
 * A subclass of bj that forwards its byte array to the superclass constructor and overrides b()
 * with a fixed h.a call.
 */
package com.google.android.gms.common;

final class bq$2 extends bj {
    bq$2(byte[] b) {
        super(b);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
