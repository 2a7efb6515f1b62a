package com.google.android.gms.common;

import bytedata.ByteBlobBase;
import bytedata.ByteCodec;

final class Pa extends ByteBlobBase {
    Pa(byte[] rawBytes) {
        super(rawBytes);
    }

    @Override
    protected byte[] createBytes() {
        return ByteCodec.toBytes("");
    }
}
