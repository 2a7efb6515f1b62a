package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class Ra extends ByteBlobBase
{

    Ra(byte bytes[])
    {
        super(bytes);
    }

    @Override
    protected final byte[] computeBytes()
    {
        return ByteCodec.toBytes("");
    }
}
