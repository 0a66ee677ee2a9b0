/*
 * Same shape as j$1: forwards constructor bytes to bj, and b() returns h.a's result.
 */
package com.google.android.gms.common;

final class j$2 extends bj {
    j$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
