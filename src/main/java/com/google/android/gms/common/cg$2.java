/*
 * Forwards its byte array to the bj constructor; b() returns whatever h.a produces.
 */
package com.google.android.gms.common;

final class cg$2 extends bj {
    cg$2(final byte[] arr) {
        super(arr);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
