package com.google.android.gms.common;

import util.ByteBlobBase;
import util.ByteCodec;

final class Hb extends ByteBlobBase {
    Hb(byte[] t) {
        super(t);
    }

    @Override
    protected byte[] getBytes() {
        return ByteCodec.toBytes("");
    }
}
