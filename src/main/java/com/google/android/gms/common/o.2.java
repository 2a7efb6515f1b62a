package com.google.android.gms.common;

import codec.ByteBlobBase;
import codec.ByteCodec;

final class o extends ByteBlobBase {
    o(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] encodeEmpty() {
        return ByteCodec.decode("");
    }
}
