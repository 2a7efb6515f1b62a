package com.google.android.gms.common;

import bytedata.ByteBlobBase;
import bytedata.ByteCodec;

final class l extends ByteBlobBase {
    l(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getEmptyBytes() {
        return ByteCodec.toBytes("");
    }
}
