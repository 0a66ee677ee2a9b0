// Stand-in for Google Play services' internal certificate-bytes holder (com.google.android.gms.common.bj),
// which the package's fragment classes extend. Play services is not served by any registry.
package com.google.android.gms.common;

abstract class bj {
    private final byte[] bytes;

    bj(byte[] bytes) {
        this.bytes = bytes;
    }

    protected abstract byte[] b();
}
