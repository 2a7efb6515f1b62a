package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class Gb extends ByteBlobBase {
    Gb(final byte[] array) {
        super(array);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
