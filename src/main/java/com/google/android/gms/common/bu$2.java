/*
 * Mirrors bu$1: passes the payload up and overrides b() to return h.a's result.
 */
package com.google.android.gms.common;

final class bu$2 extends bj {

    bu$2(byte[] payload) {
        super(payload);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }

}
