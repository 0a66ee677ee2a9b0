/*
 * Extends bj, passing the given bytes to super and overriding b to return the result of h.a.
 */
package com.google.android.gms.common;

final class ax$1 extends bj {
    ax$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
