package com.google.android.gms.common;

import codec.ByteBlobBase;
import codec.ByteCodec;

final class oc extends ByteBlobBase {
    oc(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] encodeEmpty() {
        return ByteCodec.decode("");
    }
}
