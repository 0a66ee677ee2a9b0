/*
 * Subclass of bj that passes its bytes to bj and answers b() from h.a.
 */
package com.google.android.gms.common;

final class bf$2 extends bj {

    bf$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }

}
