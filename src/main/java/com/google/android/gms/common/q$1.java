/*
 * Anonymous-style subclass of bj that hands its constructor bytes to the superclass and overrides
 * b with a call to h.a.
 */
package com.google.android.gms.common;

final class q$1 extends bj
{
    q$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
