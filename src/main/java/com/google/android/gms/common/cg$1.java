/*
 * Hands its byte array to bj and overrides b() to return h.a's result.
 */
package com.google.android.gms.common;

final class cg$1 extends bj {
    cg$1(final byte[] arr) {
        super(arr);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
