/*
 * Hands certificate bytes to ByteBlobBase; computeBytes returns ByteCodec's conversion of a
 * constant string, the same as in ed.
 */
package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class fb extends ByteBlobBase
{
    fb(byte[] certificate)
    {
        super(certificate);
    }


    @Override
    protected byte[] computeBytes()
    {
        return ByteCodec.toBytes("");
    }
}
