package com.google.android.gms.common;

import util.ByteBlobBase;
import util.ByteCodec;

final class N extends ByteBlobBase {
    N(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
