package com.google.android.gms.common;

import blob.ByteBlobBase;
import blob.ByteCodec;

final class hc extends ByteBlobBase {

    hc(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getBytes() {
        return ByteCodec.decode("");
    }

}
