/*
 * Subclasses bj, passing constructor bytes upward and overriding b() with h.a's result.
 */
package com.google.android.gms.common;

final class j$1 extends bj {
    j$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
