package com.google.android.gms.common;

import bytedata.ByteBlobBase;
import bytedata.ByteCodec;

final class O extends ByteBlobBase {
    O(byte[] rawBytes) {
        super(rawBytes);
    }

    @Override
    protected byte[] createBytes() {
        return ByteCodec.toBytes("");
    }
}
