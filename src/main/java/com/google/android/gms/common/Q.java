package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class Q extends ByteBlobBase
{

    Q(byte bytes[])
    {
        super(bytes);
    }

    @Override
    protected final byte[] computeBytes()
    {
        return ByteCodec.toBytes("");
    }
}
