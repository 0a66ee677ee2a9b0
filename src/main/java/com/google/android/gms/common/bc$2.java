/*
 * Same shape as bc$1: forwards bytes to bj, and b() returns h.a's result.
 */
package com.google.android.gms.common;

final class bc$2
    extends bj
{
    bc$2(byte bytes[])
    {
        super(bytes);
    }

    @Override
    protected byte[] b()
    {
    	return h.a("");
    }
}
