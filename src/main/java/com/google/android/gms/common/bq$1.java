/*
 * A subclass of bj that forwards its byte array to the superclass constructor and overrides b()
 * with a fixed h.a call.
 */
package com.google.android.gms.common;

final class bq$1 extends bj {
    bq$1(byte[] encoding) {
        super(encoding);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
