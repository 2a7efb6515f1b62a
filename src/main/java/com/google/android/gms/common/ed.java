/*
 * Passes certificate bytes to ByteBlobBase and overrides computeBytes to return ByteCodec's
 * conversion of a fixed string literal.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class ed
        extends ByteBlobBase
{
    ed(byte[] certificate)
    {
        super(certificate);
    }

    @Override
    protected byte[] computeBytes()
    {
        return ByteCodec.toBytes("");
    }
}
