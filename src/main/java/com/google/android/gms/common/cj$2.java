/*
 * Extends bj, forwarding the constructor's byte array unchanged and answering b() with the result
 * of h.a.
 */
package com.google.android.gms.common;

final class cj$2 extends bj {
	cj$2(byte[] arr) {
		super(arr);
	}

	@Override
	protected byte[] b() {
		return h.a("");
	}
}
