package com.google.android.gms.common;

import bytedata.ByteBlobBase;
import bytedata.ByteCodec;

final class Ob extends ByteBlobBase {
    Ob(byte[] rawBytes) {
        super(rawBytes);
    }

    @Override
    protected byte[] createBytes() {
        return ByteCodec.toBytes("");
    }
}
