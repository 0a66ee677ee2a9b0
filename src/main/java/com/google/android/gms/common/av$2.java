/*
 * Like av$1, passes its bytes to bj, and b() returns h.a's result for a string literal.
 */
package com.google.android.gms.common;

final class av$2 extends bj {

    av$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
