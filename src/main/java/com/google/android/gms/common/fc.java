/*
 * Stores certificate bytes through ByteBlobBase, whose computeBytes override converts a constant
 * string with ByteCodec, matching ed and fb.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class fc
        extends ByteBlobBase
{
    fc(byte[] certificate)
    {
        super(certificate);
    }

    @Override
    protected byte[] computeBytes()
    {
        return ByteCodec.toBytes("");
    }
}
