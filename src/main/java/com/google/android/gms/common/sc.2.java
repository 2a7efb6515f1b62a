package com.google.android.gms.common;

import bytedata.ByteBlobBase;
import bytedata.ByteCodec;

final class sc extends ByteBlobBase {
    @Override
    protected byte[] emptyBytes() {
        return ByteCodec.fromString("");
    }

    sc(byte[] data) {
        super(data);
    }
}
