/*
 * Like cf$1, it forwards bytes to bj and answers b from h.a.
 */
package com.google.android.gms.common;

final class cf$2 extends bj {
    cf$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
