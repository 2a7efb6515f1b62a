package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class Ea extends ByteBlobBase {
    Ea(final byte[] array) {
        super(array);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteCodec.toBytes("");
    }
}
