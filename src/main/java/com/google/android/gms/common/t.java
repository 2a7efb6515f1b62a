package com.google.android.gms.common;

import bytedata.ByteBlobBase;
import bytedata.ByteCodec;

final class t extends ByteBlobBase {
    @Override
    protected byte[] emptyBytes() {
        return ByteCodec.fromString("");
    }

    t(byte[] data) {
        super(data);
    }
}
