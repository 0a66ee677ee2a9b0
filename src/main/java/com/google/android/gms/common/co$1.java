/*
 * Extends bj, passing the given byte array unchanged to its constructor; b() returns h.a of a
 * fixed literal.
 */
package com.google.android.gms.common;

final class co$1 extends bj {


    co$1(byte[] nativeBytes) {
        super(nativeBytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
