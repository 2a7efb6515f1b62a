package com.google.android.gms.common;

import bytes.ByteBlobBase;
import bytes.ByteCodec;

final class wb extends ByteBlobBase {
    wb(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getDefaultBytes() {
        byte[] defaultBytes = ByteCodec.encode("");
        return defaultBytes;
    } 
}
