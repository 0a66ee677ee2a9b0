/*
 * Extends bj, passing the given byte array unchanged to its constructor; b() returns h.a of a
 * fixed literal.
 */
package com.google.android.gms.common;

final class cn$1 extends bj {


    cn$1(byte[] nativeBytes) {
        super(nativeBytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
