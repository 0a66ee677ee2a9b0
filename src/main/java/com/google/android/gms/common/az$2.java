/*
 * Subclass of bj that hands its bytes to the parent constructor and overrides b to return h.a's
 * result.
 */
package com.google.android.gms.common;

final class az$2 extends bj {
    az$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
