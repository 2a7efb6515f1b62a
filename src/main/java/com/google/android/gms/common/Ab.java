package com.google.android.gms.common;

import support.ByteData;
import support.ByteStrings;

final class Ab extends ByteData {
    Ab(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return ByteStrings.toBytes("");
    }
}
