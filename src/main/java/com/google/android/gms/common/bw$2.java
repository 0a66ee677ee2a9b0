/*
 * Passes its constructor bytes to the parent and overrides b with bytes from h.a.
 */
package com.google.android.gms.common;

final class bw$2 extends bj {
    bw$2(byte[] payload) {
        super(payload);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
