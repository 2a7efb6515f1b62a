package com.google.android.gms.common;

import util.ByteBlobBase;
import util.ByteCodec;

final class M extends ByteBlobBase {
    M(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
