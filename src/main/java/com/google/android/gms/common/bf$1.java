/*
 * Subclass of bj that passes its bytes to bj and answers b() from h.a.
 */
package com.google.android.gms.common;

final class bf$1 extends bj {

    bf$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }

}
