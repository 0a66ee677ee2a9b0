// Stand-in for Google Play services' internal string-to-bytes helper (com.google.android.gms.common.h).
// It returns the argument's bytes as they are and decodes nothing.
package com.google.android.gms.common;

import java.nio.charset.Charset;

final class h {
    private h() {
    }

    static byte[] a(String s) {
        return s.getBytes(Charset.forName("ISO-8859-1"));
    }
}
