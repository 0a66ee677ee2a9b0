/*
 * Subclasses bj, passing the payload to its constructor and overriding b() to return h.a's result.
 */
package com.google.android.gms.common;

final class bu$1 extends bj {

    bu$1(byte[] payload) {
        super(payload);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
