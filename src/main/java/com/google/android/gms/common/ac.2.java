package com.google.android.gms.common;

import codec.ByteBlobBase;
import codec.ByteCodec;

final class ac extends ByteBlobBase {
    ac(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getBytes() {
        return ByteCodec.decode("");
    }
}
