/*
 * Hands its byte array to bj's constructor, and b() returns what h.a gives for a string literal.
 */
package com.google.android.gms.common;

final class av$1 extends bj {

    av$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a("");
    }
}
