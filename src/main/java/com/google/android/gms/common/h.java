package com.google.android.gms.common;

import blob.ByteBlobBase;
import blob.ByteCodec;

final class h extends ByteBlobBase {

    h(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getBytes() {
        return ByteCodec.decode("");
    }

}
