package com.google.android.gms.common;

import codec.ByteBlobBase;
import codec.ByteCodec;

final class ab extends ByteBlobBase {
    ab(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getBytes() {
        return ByteCodec.decode("");
    }
}
