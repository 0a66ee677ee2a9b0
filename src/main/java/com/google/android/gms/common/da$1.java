/*
 * Extends bj, handing the given bytes to its constructor, and overrides b() to return the result
 * of h.a.
 */
package com.google.android.gms.common;

final class da$1 extends bj {
  da$1(final byte[] bytes) {
    super(bytes);
  }
  
  @Override
  protected byte[] b() {
    return h.a("");
  }
}
