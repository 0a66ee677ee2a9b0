/*
 * Hands its constructor's byte array to bj and overrides b() with bytes from h.a.
 */
package com.google.android.gms.common;

final class cc$1 extends bj
{
    cc$1(final byte[] array) {
        super(array);
    }
    
    @Override
    protected byte[] b() {
        return h.a("");
    }
}
