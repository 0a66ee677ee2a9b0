/*
 * Same shape as cc$1: passes a byte array to bj and overrides b().
 */
package com.google.android.gms.common;

final class cc$2 extends bj
{
    cc$2(final byte[] array) {
        super(array);
    }
    
    @Override
    protected byte[] b() {
        return h.a("");
    }
}
