package com.google.android.gms.common;

import blob.ByteBlobBase;
import blob.ByteCodec;

final class ic extends ByteBlobBase {

    ic(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getBytes() {
        return ByteCodec.decode("");
    }

}
