/*
 * Mirrors ce$1: constructor bytes go to the superclass, and b returns the output of h.a.
 */
package com.google.android.gms.common;

final class ce$2 extends bj {
    ce$2(byte[] data) {
        super(data);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
