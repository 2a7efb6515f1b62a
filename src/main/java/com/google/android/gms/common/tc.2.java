package com.google.android.gms.common;

import bytedata.ByteBlobBase;
import bytedata.ByteCodec;

final class tc extends ByteBlobBase {
    @Override
    protected byte[] emptyBytes() {
        return ByteCodec.fromString("");
    }

    tc(byte[] data) {
        super(data);
    }
}
