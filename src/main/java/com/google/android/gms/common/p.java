package com.google.android.gms.common;

import codec.ByteBlobBase;
import codec.ByteCodec;

final class p extends ByteBlobBase {
    p(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] encodeEmpty() {
        return ByteCodec.decode("");
    }
}
