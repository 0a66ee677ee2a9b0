/*
 * Passes its byte array to the bj constructor and overrides b to return the result of h.a.
 */
package com.google.android.gms.common;

final class bt$2 extends bj {
    bt$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
