/*
 * Passes its byte array to the bj constructor and overrides b() to return h.a's result.
 */
package com.google.android.gms.common;

final class bc$1
    extends bj
{
    bc$1(byte bytes[])
    {
        super(bytes);
    }

    @Override
    protected byte[] b()
    {
        return h.a("");
    }
}
