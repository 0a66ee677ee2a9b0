/*
 * Subclass of bj whose constructor forwards its bytes and whose b override returns h.a's result.
 */
package com.google.android.gms.common;

final class o$2 extends bj {

    o$2 (byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
