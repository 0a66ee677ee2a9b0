/*
 * Passes its constructor bytes up to the superclass and overrides b to return whatever h.a
 * produces.
 */
package com.google.android.gms.common;

final class ce$1 extends bj {
    ce$1(byte[] data) {
        super(data);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
