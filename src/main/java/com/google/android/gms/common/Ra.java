package com.google.android.gms.common;

import blob.ByteBlobBase;
import blob.ByteCodec;

final class Ra extends ByteBlobBase
{

    Ra(byte bytes[])
    {
        super(bytes);
    }

    @Override
    protected final byte[] getEmptyBytes()
    {
        return ByteCodec.toBytes("");
    }
}
