package com.google.android.gms.common;

import encoding.ByteBlobBase;
import encoding.ByteCodec;

final class DefaultBlobB extends ByteBlobBase {

    DefaultBlobB(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.decode("");
    }
}
