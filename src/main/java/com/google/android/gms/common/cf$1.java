/*
 * Passes its bytes to bj and overrides b to return h.a's result.
 */
package com.google.android.gms.common;

final class cf$1 extends bj {
    cf$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
