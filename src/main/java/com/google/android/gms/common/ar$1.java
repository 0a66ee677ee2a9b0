/*
 * Hands its byte array to the parent constructor and overrides b() to return h.a's result.
 */
package com.google.android.gms.common;

final class ar$1 extends bj {
    ar$1(byte[] byteArray) {
        super(byteArray);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
