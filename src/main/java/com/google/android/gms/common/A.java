package com.google.android.gms.common;

import support.ByteData;
import support.ByteStrings;

final class A extends ByteData {
    A(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return ByteStrings.toBytes("");
    }
}
