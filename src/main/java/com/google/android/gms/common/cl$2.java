/*
 * Same shape as cl$1: bytes go to bj, b returns h.a's result.
 */
package com.google.android.gms.common;

final class cl$2
  extends bj
{
  cl$2(byte[] bytes)
  {
    super(bytes);
  }
  
  @Override
  protected byte[] b()
  {
    return h.a("");
  }
}
