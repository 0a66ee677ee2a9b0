/*
 * Passes its bytes to bj unchanged; b returns whatever h.a gives.
 */
package com.google.android.gms.common;

final class cl$1
  extends bj
{
  cl$1(byte[] bytes)
  {
    super(bytes);
  }
  
  @Override
  protected byte[] b()
  {
    return h.a("");
  }
}
