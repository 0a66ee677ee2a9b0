/*
 * Same shape as ax$1: bytes go to the bj constructor, and b returns h.a's result.
 */
package com.google.android.gms.common;

final class ax$2 extends bj {
    ax$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
