package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class oc extends ByteBlobBase {
    oc(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
