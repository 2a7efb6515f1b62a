package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class Qa extends ByteBlobBase
{

    Qa(byte bytes[])
    {
        super(bytes);
    }

    @Override
    protected final byte[] computeBytes()
    {
        return ByteCodec.toBytes("");
    }
}
