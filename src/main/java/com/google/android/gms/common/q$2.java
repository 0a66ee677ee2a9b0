/*
 * Mirrors q$1: the constructor bytes go straight to bj, and b returns the result of h.a.
 */
package com.google.android.gms.common;

final class q$2 extends bj
{
    q$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
