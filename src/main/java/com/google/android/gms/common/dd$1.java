/*
 * Passes its constructor's byte array up to bj and overrides b to return what h.a produces.
 */
package com.google.android.gms.common;

final class dd$1 extends bj {
    dd$1(final byte[] array) {
        super(array);
    }
    
    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
